package com.obdera.chinaacc.assistant.app.entity;

/**
 * 学员：avatarUrl 为uid，qq 为用户名，realName 为密码，major 为头像地址，grade 为性别，gender 为培训币，
 * birthday 为地址（“省id,省名;市id,市名”），signature 为年龄
 */
public class User {

	private String avatarUrl;
	private String qq;
	private String realName;
	private String major;
	private String grade;
	private String gender;
	private String birthday;
	private String signature;
	private String mobile;
	private String city;
	private String school;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setUid(String value) {
		this.avatarUrl = value;
	}

	public String getSex() {
		return grade;
	}

	public void setSex(String value) {
		this.grade = value;
	}

	public String getAge() {
		return signature;
	}

	public void setAge(String value) {
		this.signature = value;
	}

	public String getArea() {
		return birthday;
	}

	public void setArea(String value) {
		this.birthday = value;
	}

	public String getUserName() {
		return qq;
	}

	public void setUserName(String value) {
		this.qq = value;
	}

	public void setPassword(String value) {
		this.realName = value;
	}

	public String getIconUrl() {
		return major;
	}

	public String getCoins() {
		return gender;
	}

	public void setPhone(String value) {
		this.city = value;
	}

	public void setRegisterTime(String value) {
		this.school = value;
	}

}
