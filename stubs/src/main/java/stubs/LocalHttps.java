// Part of the Graph API stand-in: routes https://*.localhost:PORT to the stand-in server on this
// machine, trusting its certificate. The Facebook SDK calls setChunkedStreamingMode(0) on every
// connection, which the JDK's HttpsURLConnection refuses for a GET; this connection streams only
// when a body is written. Other https URLs go to the JDK as usual.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands https URLs whose host ends in .localhost to a wrapper connection that opens its JDK
 * connection to localhost on the same port and path only when first needed, copying in the method,
 * output flag, timeouts, headers and chunk length set so far. Any other host is reopened against
 * the saved URL so the JDK handler serves it.
 */
final class LocalHttps implements URLStreamHandlerFactory {

    private static final int TIMEOUT_MS = 20000;

    private final URL jdkHttps;
    private final SSLSocketFactory trusted;

    /** jdkHttps is an https URL made before this factory is installed: it keeps the JDK's handler. */
    LocalHttps(URL jdkHttps, SSLSocketFactory trusted) {
        this.jdkHttps = jdkHttps;
        this.trusted = trusted;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) return null;
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().endsWith(".localhost")) return new URL(jdkHttps, url.toString()).openConnection();
                return new Connection(url);
            }
        };
    }

    private final class Connection extends HttpsURLConnection {
        private HttpsURLConnection real;

        Connection(URL url) {
            super(url);
        }

        /** Opens the JDK connection with this one's settings, the first time it is needed. */
        private HttpsURLConnection real() throws IOException {
            if (real == null) {
                real = (HttpsURLConnection) new URL(jdkHttps, "https://localhost:" + url.getPort() + url.getFile()).openConnection();
                real.setSSLSocketFactory(trusted);
                real.setRequestMethod(method);
                real.setDoOutput(doOutput);
                real.setConnectTimeout(getConnectTimeout() > 0 ? getConnectTimeout() : TIMEOUT_MS);
                real.setReadTimeout(getReadTimeout() > 0 ? getReadTimeout() : TIMEOUT_MS);
                for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                    for (String value : header.getValue()) real.addRequestProperty(header.getKey(), value);
                }
                if (doOutput && chunkLength > 0) real.setChunkedStreamingMode(chunkLength);
                connected = true;
            }
            return real;
        }

        @Override
        public void connect() throws IOException {
            real().connect();
        }

        @Override
        public void disconnect() {
            if (real != null) real.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return real().getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return real().getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return real == null ? null : real.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return real().getResponseCode();
        }

        @Override
        public String getResponseMessage() throws IOException {
            return real().getResponseMessage();
        }

        @Override
        public String getHeaderField(String name) {
            try {
                return real().getHeaderField(name);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                return real().getHeaderFields();
            } catch (IOException e) {
                return super.getHeaderFields();
            }
        }

        /**
         * Unlike the JDK connection, which throws IllegalStateException when not yet connected,
         * this and the two certificate methods below throw NullPointerException until the inner
         * connection exists.
         */
        @Override
        public String getCipherSuite() {
            return real.getCipherSuite();
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return real.getLocalCertificates();
        }

        @Override
        public Certificate[] getServerCertificates() throws javax.net.ssl.SSLPeerUnverifiedException {
            return real.getServerCertificates();
        }
    }
}
