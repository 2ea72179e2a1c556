# This is an automatically generated record, written again from the
# project's build settings on each build.

ifndef QCONFIG
QCONFIG=qconfig.mk
endif
include $(QCONFIG)

include $(MKFILES_ROOT)/qmacros.mk
ifndef QNX_INTERNAL
QNX_INTERNAL=$(PROJECT_ROOT)/.qnx_internal.mk
endif
include $(QNX_INTERNAL)
{{options}}
include $(MKFILES_ROOT)/qtargets.mk
{{macro_overrides}}
{{makefiles}}
