/*
 * Holds one resource's base URL, path and version. toString adds a slash only when the base lacks
 * a trailing one: for example, "base/" or "base" with "img/a.png" and version 2 both give
 * "base/img/a.png(2)".
 */
package com.garbevan.api.manager;

final class UrlPathEntry {

	String baseUrl;
	String path;
	String version;

	public UrlPathEntry(String baseUrl, String path, String version) {
		this.baseUrl = baseUrl;
		this.path = path;
		this.version = version;
	}

	public final String toString() {
		String url;
		if (baseUrl.lastIndexOf('/') == baseUrl.length() - 1) {
			url = baseUrl + path;
		} else {
			url = baseUrl + '/' + path;
		}
		return url + "(" + version + ")";
	}

}
