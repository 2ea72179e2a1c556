ifndef QCONFIG
QCONFIG=qconfig.mk
endif
include $(QCONFIG)

# project settings
NAME=hello
EXTRA_INCVPATH+=$(PROJECT_ROOT)/public \
	$(PROJECT_ROOT)/include
override LIBS:=m socket
define POST_BUILD
	echo done
endef

all: $(NAME)
	echo built

include $(MKFILES_ROOT)/qtargets.mk
#QNX internal start
DEBUG_SUFFIX=_g
#QNX internal end
