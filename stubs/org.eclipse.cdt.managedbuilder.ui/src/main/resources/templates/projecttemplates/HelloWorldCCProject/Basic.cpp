/*
 * $(projectName).cpp
 * Author: $(author)
 */
#include <cstdio>

int main() {
	std::puts("$(message)");
	return 0;
}
