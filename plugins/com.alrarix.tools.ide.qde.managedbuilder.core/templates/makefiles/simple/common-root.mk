ifndef QCONFIG
QCONFIG=qconfig.mk
endif
include $(QCONFIG)

include $(MKFILES_ROOT)/qmacros.mk
{{options}}
include $(MKFILES_ROOT)/qtargets.mk
{{macro_overrides}}
{{makefiles}}
