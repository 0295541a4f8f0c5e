package com.belrorel.core.task;

import com.belrorel.util.Context;
import com.belrorel.util.config.ContextProperties;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A unit of work that the scheduler runs through run()
 */
public abstract class Task implements Runnable {

	protected Logger log = LoggerFactory.getLogger(Task.class);

	protected ContextProperties config;

	private String name;

	public Task(String name) {
		this.name = name;
		this.config = Context.get().getProperties();
	}

	/**
	 * Tells if the amount of work is unknown in advance
	 */
	public abstract boolean isIndeterminate();

	/**
	 * Tells if the task may run beside other tasks
	 */
	public abstract boolean isConcurrent();

	protected abstract void runTask() throws TaskException;

	protected abstract String prepareReport(Locale locale);

	/**
	 * Runs the task, then writes its report in the log
	 */
	@Override
	public void run() {
		log.info("Task {} started", name);
		try {
			runTask();
		} catch (Throwable t) {
			log.error("Task {} failed: {}", name, t.getMessage(), t);
		}
		log.info("Task {} ended\n{}", name, prepareReport(Locale.getDefault()));
	}
}
