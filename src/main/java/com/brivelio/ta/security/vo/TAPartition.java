package com.brivelio.ta.security.vo;

/**
 * TAPartition value object: the partition id held by partitioned data, its name, its
 * configuration profile and whether it is enabled.
 */
public class TAPartition {
	private int id = 0;
	private String name = null;
	private String profile = null;
	private boolean enabled = false;

	public TAPartition() {
		super();
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile() {
		return this.profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "TAPartition [id=" + id + ", name=" + name + ", profile=" + profile + ", enabled=" + enabled + "]";
	}
}
