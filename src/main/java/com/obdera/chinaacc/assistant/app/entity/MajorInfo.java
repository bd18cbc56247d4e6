package com.obdera.chinaacc.assistant.app.entity;

public class MajorInfo {
}
