/* Sample program for the address translation tests. */
int helper(int x) {
	return x * 3 + 1;
}

int main(void) {
	return helper(2) == 7 ? 0 : 1;
}
