package com.dorlerio.dorlerio;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/** What the stand-in server serves under a URL that a screen loads, read as text. */
public final class Served {
    private Served() { }

    public static String fetch(String url, Charset charset) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, charset.name()).useDelimiter("\\A").next();
        }
    }
}
