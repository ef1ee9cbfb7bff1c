/*
 * Supplies the parts a reporter is built from. createReporter hands this config and the service
 * config to a DefaultReporter. The other methods return a default extractor, signer or timestamp
 * source, or POST for both verbs, and a subclass may override any of them. Each subclass must
 * supply the key, the URL and the way a request token is formatted into an event.
 */
package app.reporting;

import extract.AccessTokenExtractor;
import extract.AuthHeaderExtractor;
import extract.DefaultAuthHeaderExtractor;
import extract.DefaultSignatureBaseExtractor;
import extract.RequestTokenExtractor;
import extract.SignatureBaseExtractor;
import extract.TokenExtractor;

import model.HttpVerb;
import model.OAuthRequestToken;
import model.ServiceConfig;

import reporter.DefaultReporter;

import signing.DefaultSigner;
import signing.DefaultTimestampSource;
import signing.Signer;
import signing.TimestampSource;

public abstract class BaseReporterConfig implements ReporterFactory {
	@Override
	public DefaultReporter createReporter(ServiceConfig config) {
		return(new DefaultReporter(this, config));
	}

	public AuthHeaderExtractor createProcessor() {
		return(new DefaultAuthHeaderExtractor());
	}

	public TokenExtractor createFilter() {
		return(RequestTokenExtractor.getInstance());
	}

	public TimestampSource createFormatter() {
		return(new DefaultTimestampSource());
	}

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean isEnabled() {
		return(false);
	}

	public abstract String getKey();

	public abstract String getUrl();


	public Signer createEncoder() {
		return(new DefaultSigner());
	}

	public HttpVerb getSendMode() {
		return(HttpVerb.POST);
	}

	public HttpVerb getSendPolicy() {
		return(HttpVerb.POST);
	}

	/**
	 * Each subclass decides how a request token becomes event text.
	 */
	public abstract String formatEvent(OAuthRequestToken token);

	public SignatureBaseExtractor createStorage() {
	return(new DefaultSignatureBaseExtractor());
	}

	public TokenExtractor createSender() {
		return(AccessTokenExtractor.getInstance());
	}
}
