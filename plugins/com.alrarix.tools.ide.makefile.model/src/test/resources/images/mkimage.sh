mkifs -v boot.build boot.ifs
ls -l
