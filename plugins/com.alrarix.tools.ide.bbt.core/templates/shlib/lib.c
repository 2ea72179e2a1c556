int %PROJECT_NAME%_version(void)
{
	return 1;
}
