/* $(projectName) */
const char *library_name(void) {
	return "$(projectName)";
}
