# Stand-in for the SDK's make rules: recurse.mk runs make with the same goals in each subfolder
# holding a Makefile that LIST (OS, CPU or VARIANT) and OSLIST, CPULIST, VARIANTLIST and
# EXCLUDE_VARIANTLIST allow. The lists take words separated by spaces or "/"; empty means all.
_list = $(subst /, ,$(1))
_words = $(subst -, ,$(subst ., ,$(1)))
# cpu part of a CPU folder name: armle-v7 -> arm, x86_64 -> x86_64
_cpu = $(patsubst %le,%,$(patsubst %be,%,$(firstword $(call _words,$(1)))))
SUBDIRS := $(sort $(patsubst %/Makefile,%,$(wildcard */Makefile)))

ifeq ($(LIST),OS)
SUBDIRS := $(if $(strip $(OSLIST)),$(filter $(call _list,$(OSLIST)),$(SUBDIRS)),$(SUBDIRS))
endif
ifeq ($(LIST),CPU)
_keep = $(if $(strip $(CPULIST)),$(filter $(1) $(call _cpu,$(1)),$(call _list,$(CPULIST))),keep)
SUBDIRS := $(foreach d,$(SUBDIRS),$(if $(call _keep,$(d)),$(d)))
endif
ifeq ($(LIST),VARIANT)
# A variant folder's words: its own (o-g -> o g), the CPU folder's (armle-v7 -> armle v7), the
# endian (le, be) and r when it has no g. It is kept when it has every VARIANTLIST word and
# no EXCLUDE_VARIANTLIST word.
CPU_WORDS := $(call _words,$(notdir $(CURDIR)))
CPU_WORDS += $(if $(filter %le x86%,$(firstword $(CPU_WORDS))),le,$(if $(filter %be,$(firstword $(CPU_WORDS))),be))
_all = $(call _words,$(1)) $(CPU_WORDS) $(if $(filter g,$(call _words,$(1))),,r)
_keep = $(and $(if $(filter-out $(call _all,$(1)),$(call _list,$(VARIANTLIST))),,1),$(if $(filter $(call _list,$(EXCLUDE_VARIANTLIST)),$(call _all,$(1))),,1))
SUBDIRS := $(foreach d,$(SUBDIRS),$(if $(call _keep,$(d)),$(d)))
endif

# Each goal depends on one <folder>@<goal> target per folder, so make -k and -j work as usual.
GOALS := $(or $(MAKECMDGOALS),all)
SUBGOALS := $(foreach g,$(GOALS),$(addsuffix @$(g),$(SUBDIRS)))
.PHONY: $(GOALS) $(SUBGOALS)
$(GOALS): %: $(addsuffix @%,$(SUBDIRS))
$(SUBGOALS):
	+$(MAKE) -C $(firstword $(subst @, ,$@)) $(lastword $(subst @, ,$@))
