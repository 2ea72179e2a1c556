# Scanner discovery of recursive-make projects: make qde-reflect at the project root, with this
# file in MAKEFILES, prints in each variant folder that the lists select its include folders
# (INCVPATH::os::cpu::variant::folders) and the compiler's predefined macros for SPECS_FILE.
qde-reflect:
	$(if $(VARIANT_LIST),@echo 'INCVPATH::$(OS)::$(CPUDIR)::$(notdir $(CURDIR))::$(PROJECT_ROOT) $(EXTRA_INCVPATH)')
	$(if $(VARIANT_LIST),@qcc $(COMPILER_SPEC) $(CCFLAGS) -dM -E $(SPECS_FILE))
