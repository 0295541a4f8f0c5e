package com.belrorel.core.task;

public class TaskException extends Exception {

	private static final long serialVersionUID = 1L;
}
