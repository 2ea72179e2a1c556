/* Stand-in SDK header: basic system types. */
#ifndef _SYS_TYPES_H_INCLUDED
#define _SYS_TYPES_H_INCLUDED

typedef int pid_t;
typedef long ssize_t;
typedef unsigned long size_t;
typedef long off_t;

#endif
