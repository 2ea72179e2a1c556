/* Source of the hand-made gcc 3.4 coverage files prog.gcno and prog.gcda (main ran once). */
int abs_val(int x)
{
	if (x < 0) return -x;
	return x;
}

int main(void)
{
	return abs_val(3) - 3;
}

int unused(void)
{
	return 1;
}
