# Stand-in for the SDK's make rules: qconfig.mk, read first by common.mk, points MKFILES_ROOT
# at the mk folder beside this file and sets the default install root.
ifndef QCONFIG_MK_READ
QCONFIG_MK_READ := 1
MKFILES_ROOT := $(patsubst %/,%,$(dir $(realpath $(lastword $(MAKEFILE_LIST)))))/mk
INSTALL_ROOT_nto ?= $(QNX_TARGET)
endif
