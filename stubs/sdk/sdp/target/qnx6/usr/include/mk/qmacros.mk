# Stand-in for the SDK's make rules: qmacros.mk works out what the current (variant) folder
# builds from the folder names (<root>/[<os>/]<cpu>/<variant>) and sets the macros that
# common.mk, .qnx_internal.mk and qtargets.mk read.
ifndef PROJECT_ROOT
# the folder of common.mk (else of the makefile that included this one)
PROJECT_ROOT := $(patsubst %/,%,$(dir $(realpath $(or $(lastword $(filter %/common.mk common.mk,$(MAKEFILE_LIST))),$(lastword $(filter-out $(lastword $(MAKEFILE_LIST)),$(MAKEFILE_LIST)))))))
endif
VARIANT_LIST := $(subst -, ,$(subst ., ,$(notdir $(CURDIR))))
VARIANTS := $(VARIANT_LIST)
BUILD_TYPE := $(firstword $(filter o a so dll,$(VARIANT_LIST)) o)
VARIANT_BUILD_TYPE := $(BUILD_TYPE)
CPUDIR := $(notdir $(patsubst %/,%,$(dir $(CURDIR))))
CPU := $(patsubst %le,%,$(patsubst %be,%,$(firstword $(subst -, ,$(CPUDIR)))))
_osdir := $(patsubst %/,%,$(dir $(patsubst %/,%,$(dir $(CURDIR)))))
OS := $(if $(filter $(PROJECT_ROOT),$(_osdir)),nto,$(notdir $(_osdir)))

# NAME: set in common.mk before this file, else the project folder's name (not the environment's)
ifneq ($(filter undefined environment,$(origin NAME)),)
NAME := $(notdir $(PROJECT_ROOT))
endif
IMAGE_PREF_a := lib
IMAGE_PREF_so := lib
IMAGE_SUFF_a := .a
IMAGE_SUFF_so := .so
IMAGE_SUFF_dll := .so
# o: NAME, a: libNAME.a, so: libNAME.so, dll: NAME.so; _g before the extension for debug
BUILDNAME ?= $(IMAGE_PREF_$(BUILD_TYPE))$(NAME)$(if $(filter g,$(VARIANT_LIST)),_g)$(IMAGE_SUFF_$(BUILD_TYPE))

CCFLAGS ?=
LDFLAGS ?=
LIBS ?=
OPTIMIZE_TYPE ?= $(if $(filter g,$(VARIANT_LIST)),none)
QCC ?= qcc
QCXX ?= q++
