package app.reporting;

import model.ServiceConfig;

import reporter.Reporter;

/**
 * BaseReporterConfig implements this by passing itself and the config to DefaultReporter.
 */
public interface ReporterFactory {
	/**
	 * Factory of the reporter.
	 * 
	 * @return reporter instance
	 */
	Reporter createReporter(ServiceConfig config);
}
