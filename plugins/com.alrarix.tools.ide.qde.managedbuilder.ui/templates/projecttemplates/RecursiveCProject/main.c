#include <stdio.h>
#include <stdlib.h>

int main(int argc, char *argv[]) {
	puts("Hello from $(projectName)");
	return EXIT_SUCCESS;
}
