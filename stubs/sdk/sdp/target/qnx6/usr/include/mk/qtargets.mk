# Stand-in for the SDK's make rules: qtargets.mk compiles the sources of PROJECT_ROOT and
# EXTRA_SRCVPATH into the variant folder and links BUILDNAME (executable, static or shared
# library); goals all (the default), clean and install.
.DEFAULT_GOAL := all
.SUFFIXES:
SRC_SUFFIXES := $(sort c cc cpp cxx C s S $(EXTRA_SUFFIXES))
SRCDIRS := $(PROJECT_ROOT) $(EXTRA_SRCVPATH)
SRCS ?= $(foreach d,$(SRCDIRS),$(foreach s,$(SRC_SUFFIXES),$(wildcard $(d)/*.$(s))))
OBJS := $(addsuffix .o,$(basename $(notdir $(SRCS))))
$(foreach s,$(SRC_SUFFIXES),$(eval vpath %.$(s) $(SRCDIRS)))

# qcc for C and assembler, q++ for the other suffixes (and for linking when there are any)
COMPILE = $(strip $(if $(filter g,$(VARIANT_LIST)),-g) $(if $(filter none,$(OPTIMIZE_TYPE)),,-O2) \
	$(if $(filter so dll shared,$(VARIANT_LIST)),-fPIC) $(CCFLAGS) \
	$(addprefix -I,$(PROJECT_ROOT) $(EXTRA_INCVPATH)) -c -o $@ $<)
$(foreach s,c s S,$(eval %.o: %.$(s) ; $$(QCC) $$(COMPILE)))
$(foreach s,$(filter-out c s S,$(SRC_SUFFIXES)),$(eval %.o: %.$(s) ; $$(QCXX) $$(COMPILE)))

LINKER = $(if $(filter-out %.c %.s %.S,$(SRCS)),$(QCXX),$(QCC))
LIBFLAGS = $(addprefix -L,$(EXTRA_LIBVPATH)) $(foreach l,$(LIBS),$(if $(filter -%,$(l)),$(l),-l$(l)))
LINK_o = $(strip $(LINKER) $(LDFLAGS) -o $@ $(OBJS) $(EXTRA_OBJS) $(LIBFLAGS))
LINK_so = $(strip $(LINKER) -shared -fPIC $(LDFLAGS) -o $@ $(OBJS) $(EXTRA_OBJS) $(LIBFLAGS))
LINK_dll = $(LINK_so)
LINK_a = rm -f $@ && $(AR) rcs $@ $(OBJS) $(EXTRA_OBJS)

# a-shared: the static library of position-independent code, libNAMES.a
ifeq ($(BUILD_TYPE)$(filter shared,$(VARIANT_LIST)),ashared)
BUILDNAME := $(or $(BUILDNAME_SAR),$(BUILDNAME:.a=S.a))
endif
.PHONY: all clean install
all: $(BUILDNAME)
$(BUILDNAME): $(OBJS) $(EXTRA_OBJS)
	$(LINK_$(BUILD_TYPE))
	$(POST_BUILD)

clean:
	rm -f *.o $(BUILDNAME)

# INSTALLDIR: absolute, or relative to $(INSTALL_ROOT_<os>)/<cpu folder>; unset: nothing to do
INSTALL_DIR = $(if $(filter /%,$(INSTALLDIR)),$(INSTALLDIR),$(or $(INSTALL_ROOT_$(OS)),$(QNX_TARGET))/$(CPUDIR)/$(INSTALLDIR))
install: all
	$(if $(strip $(INSTALLDIR)),mkdir -p $(INSTALL_DIR) && cp $(BUILDNAME) $(INSTALL_DIR)/)
