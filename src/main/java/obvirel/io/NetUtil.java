package obvirel.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	/** Downloads the specified URL to a String and returns it.
	 * 
	 * @param urlStr URL to download
	 * @return
	 * @throws Exception
	 */
	public static String downloadString(String urlStr) throws Exception
	{
		String result = "";

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			
			// The status is read before the body so it is still known when getInputStream throws
			// on an error response.
			int responseCode = conn.getResponseCode();
			String responseMessage = conn.getResponseMessage();
			try (InputStream is = conn.getInputStream()) {
	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				IOUtil.copy(is, baos);
				
				IOUtil.close(baos);
	
				// Decoded in the platform default charset; the response's declared charset is not
				// consulted.
				result = new String(baos.toByteArray());
			}
			catch (Exception ex)
			{
				// For a non-200 HTTP response, an exception will be thrown, and here we just get the error msg.
				if (responseCode != HttpURLConnection.HTTP_OK)
				{
					// result is still empty at this point, so the message carries only the status
					// code and text.
					String logmsg = "HTTP response not OK.  Status Code=" + responseCode + ", Status Msg=" + conn.getResponseMessage() + "\n" + result;
					throw new Exception(logmsg, ex);
				}
				throw ex;
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}		

		return result;
	}
	
}
