package com.renvalor.framework.entity;

import java.util.List;

/*
 * The payload of a request: its name, the path where it is stored and, when read, its lines.
 */
public class FileIdentifier {

	public static final FileIdentifier NONE = new FileIdentifier(null, null);

	private String name;
	private String path;
	private List<String> content;

	public FileIdentifier(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "FileIdentifier [name=" + name + ", path=" + path + "]";
	}
}
