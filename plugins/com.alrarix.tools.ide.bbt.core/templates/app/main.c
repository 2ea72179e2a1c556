#include <stdio.h>

int main(int argc, char *argv[])
{
	printf("Hello from %PROJECT_NAME%\n");
	return 0;
}
