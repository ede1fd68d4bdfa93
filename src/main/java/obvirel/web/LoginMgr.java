/*
 * Handles web login state through one cookie that holds an encrypted login token. login checks
 * credentials through authenticate, which asks the authentication provider, and on success stores
 * the token in a cookie via WebUtil. verifyLoginToken later reads that cookie back, rejects
 * expired or idle tokens, and can rewrite the cookie to refresh the activity time; logout clears
 * it. The provider is shared state: without one, or after cleanup sets it to null, login and
 * authenticate throw, while verifyLoginToken and logout still work because they only touch the
 * cookie.
 */
package obvirel.web;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;

import obvirel.authentication.AuthenticationProvider;
import obvirel.authentication.AuthenticationResponse;
import obvirel.security.LoginToken;
import obvirel.str.StrUtil;

public class LoginMgr
{
	private static final Logger logger = Logger.getLogger(LoginMgr.class.getName());

	private Configuration config;
	private AuthenticationProvider authenticationProvider;
	/**
	 * Idle limit in milliseconds, checked against the token's last activity time: 7*86400*1000 =
	 * 604,800,000 ms, which fits in an int before it widens to long.
	 */
	private long maxInactiveTimeout = 7*86400*1000;  // 7 days
	private static final String COOKIE_LOGIN_TOKEN = "login_token";


	public LoginMgr(Configuration cfg, AuthenticationProvider authenticationProvider)
		throws Exception
	{
		logger.info(getClass().getName() + " init");
		this.config = cfg;
		this.authenticationProvider = authenticationProvider;
	}


	public LoginMgr(Configuration cfg)
			throws Exception
	{
		this(cfg, null);
	}


	public void cleanup()
	{
		logger.info(getClass().getName() + " shutdown");
		// From here on login and authenticate throw, because both check for a null provider first.
		authenticationProvider = null;
	}


	public void logout(HttpServletRequest request, HttpServletResponse response)
	{
		WebUtil.clearCookie(request, response, COOKIE_LOGIN_TOKEN);
	}


	/**
	 * Delegate remote authentication through provider.
	 */
	public boolean login(HttpServletRequest request, HttpServletResponse response, String user, String password)
		throws Exception
	{
		if (authenticationProvider == null)
			throw new Exception("Authentication provider is not configured.");

		boolean found = false;
		// Passing null as the response tells authenticate not to copy the provider's answer
		// anywhere.
		LoginToken loginToken = authenticate(user, password, null);
		if (loginToken != null)
		{
			found = true;
			// setCookie's default one-year cookie lifetime outlasts the token's own 30-day expiry,
			// so the expiry check in verifyLoginToken is what ends the login.
			WebUtil.setCookie(request, response, COOKIE_LOGIN_TOKEN, loginToken.toEncryptedString());
		}
		return found;
	}



	/**
	 * Delegate remote authentication through provider.
	 * Returns login token if the credentials are valid, otherwise returns null.
	 * If response is provided, it is filled out with the AuthenticationResponse.
	 */
	public LoginToken authenticate(String user, String password, AuthenticationResponse response)
		throws Exception
	{
		if (authenticationProvider == null)
			throw new Exception("Authentication provider is not configured.");

		LoginToken loginToken = null;
		AuthenticationResponse authResponse = authenticationProvider.authenticate(user, password);
		// The copy happens before the status check, so a caller also receives the provider's
		// details for a failed login.
		if (response != null)
			response.copy(authResponse);

		if (authResponse.getStatus())
		{
			// 3*86400*10 = 2,592,000 seconds, which is 30 days.
			long secondsToExpiration = 3*86400*10;  // 30 days
			loginToken = new LoginToken(authResponse.getUserId(), secondsToExpiration);
		}
		return loginToken;
	}


	public LoginToken verifyLoginToken(HttpServletRequest request)
	{
		return verifyLoginToken(request, null);
	}


	public LoginToken verifyLoginToken(HttpServletRequest request, HttpServletResponse response)
	{
		LoginToken loginToken = null;
		try
		{
			String encryptedTokenStr = WebUtil.getCookie(request, COOKIE_LOGIN_TOKEN);
			// A missing cookie gives a null result without going through the exception path.
			if (StrUtil.isEmpty(encryptedTokenStr))
				loginToken = null;
			else
			{
				// Building the token from the cookie string can throw; the catch below turns any
				// such failure into a null result.
				loginToken = new LoginToken(encryptedTokenStr);
				long msToExpiration = loginToken.getExpirationTime() - System.currentTimeMillis();
				if (msToExpiration < 0)  // login token is expired
					loginToken = null;
				else if ((System.currentTimeMillis() - loginToken.getLastActivityTime()) > maxInactiveTimeout)
				{
					// Example: a token last active 8 days ago gives 691,200,000 ms, more than
					// 604,800,000, so it is rejected even though it has not expired.
					loginToken = null;
				}
				else if (response != null)  // if response is supplied, update last activity time
				{
					// Re-setting the cookie with the new activity time moves the idle window
					// forward; the one-argument overload skips this and only validates.
					loginToken.updateLastActivityTime();
					WebUtil.setCookie(request, response, COOKIE_LOGIN_TOKEN, loginToken.toEncryptedString());
				}
			}
		}
		catch (Exception ex)
		{
			logger.info(ex.toString());
			loginToken = null;
		}
		return loginToken;
	}
}
