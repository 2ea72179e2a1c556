<?xml version="1.0" encoding="UTF-8"?>
<!-- Code coverage report: turns the report document of DOMBuilder (a coverage report, the progress
     of one being built, or an error) into HTML. Used by the report servlet and by saved reports. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" media-type="text/html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head>
				<title>Code Coverage Report</title>
				<link rel="stylesheet" type="text/css" href="report.css"/>
				<xsl:if test="coverage-progress">
					<meta http-equiv="refresh" content="1; url={coverage-progress/url}"/>
				</xsl:if>
			</head>
			<body><xsl:apply-templates/></body>
		</html>
	</xsl:template>

	<xsl:template match="coverage-progress">
		<h1>Generating Code Coverage Report...</h1>
		<p><xsl:value-of select="task"/>&#160;<xsl:value-of select="subtask"/></p>
		<p><xsl:value-of select="percentage"/>%</p>
	</xsl:template>

	<xsl:template match="coverage-exception">
		<p class="error">Error: <xsl:value-of select="message"/></p>
	</xsl:template>

	<xsl:template match="coverage-report">
		<h1>Code Coverage Report</h1>
		<p class="info">Generated <xsl:value-of select="@time"/>
			<xsl:if test="@user"> by <xsl:value-of select="@user"/></xsl:if>
			<xsl:if test="@machine"> on <xsl:value-of select="@machine"/></xsl:if></p>
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="session">
		<h2>Session <xsl:value-of select="name"/></h2>
		<p class="info"><xsl:value-of select="@time"/></p>
		<xsl:if test="comment"><pre class="comment"><xsl:value-of select="comment"/></pre></xsl:if>
		<table>
			<tr><th>Element</th><th>Line coverage</th><th>Lines</th><th>Fully executed</th><th>Partially executed</th><th>Not executed</th></tr>
			<xsl:apply-templates select=".//project|.//folder|.//file|.//function" mode="row"/>
		</table>
		<xsl:apply-templates select=".//source"/>
	</xsl:template>

	<xsl:template match="*" mode="row">
		<tr class="{local-name()}">
			<td style="padding-left: {count(ancestor::project|ancestor::folder|ancestor::file|ancestor::function)}em">
				<xsl:value-of select="@name"/></td>
			<xsl:choose>
				<xsl:when test="coverage-data">
					<td><img src="bar.gif" height="10" width="{translate(coverage-data/code/@percentage, '?', '0')}"/><img src="blank.gif" height="10" width="{100 - translate(coverage-data/code/@percentage, '?', '0')}"/>
						&#160;<xsl:value-of select="coverage-data/code/@percentage"/>%</td>
					<td><xsl:value-of select="coverage-data/lines/@total"/></td>
					<td><xsl:value-of select="coverage-data/lines/@fully-executed"/></td>
					<td><xsl:value-of select="coverage-data/lines/@partial-executed"/></td>
					<td><xsl:value-of select="coverage-data/lines/@not-executed"/></td>
				</xsl:when>
				<xsl:otherwise><td colspan="5"/></xsl:otherwise>
			</xsl:choose>
		</tr>
	</xsl:template>

	<xsl:template match="source">
		<h3><xsl:value-of select="../@name"/></h3>
		<pre class="source"><xsl:for-each select="line">
			<span><xsl:attribute name="class"><xsl:choose>
				<xsl:when test="not(@covered)">plain</xsl:when>
				<xsl:when test="@covered = 1">full</xsl:when>
				<xsl:when test="@covered = 0">none</xsl:when>
				<xsl:otherwise>partial</xsl:otherwise>
			</xsl:choose></xsl:attribute><xsl:value-of select="format-number(@lineno, '0000')"/>: <xsl:value-of select="."/></span><xsl:text>&#10;</xsl:text>
		</xsl:for-each></pre>
	</xsl:template>

	<xsl:template match="text()"/>
</xsl:stylesheet>
