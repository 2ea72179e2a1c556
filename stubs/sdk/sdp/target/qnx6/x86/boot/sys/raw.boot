# stand-in boot file: the system builder wizards list boot/sys/*.boot by name
