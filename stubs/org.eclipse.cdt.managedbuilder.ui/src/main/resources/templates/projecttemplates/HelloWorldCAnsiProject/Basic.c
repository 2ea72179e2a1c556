/*
 * $(projectName).c
 * Author: $(author)
 */
#include <stdio.h>

int main(void) {
	puts("$(message)");
	return 0;
}
