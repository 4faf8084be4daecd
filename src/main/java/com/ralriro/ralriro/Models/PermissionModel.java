/*
 * Describes one permission request; granted is a Boolean that stays null until a result is
 * recorded, kept distinct from true or false.
 */
package com.ralriro.ralriro.Models;

public class PermissionModel {
	public int requestCode;
	public String name;
	public String explanation;
	public Boolean granted = null;

	public PermissionModel(String name, int requestCode, String explanation) {
		this.name = name;
		this.requestCode = requestCode;
		this.explanation = explanation;
	}
}
