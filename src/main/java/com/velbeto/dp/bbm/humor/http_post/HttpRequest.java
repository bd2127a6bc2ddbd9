/*
 * Fetches a URL with a plain GET and returns the body as one string; readLine strips line breaks,
 * so a body of "1\n2" comes back as "12".
 */
package com.velbeto.dp.bbm.humor.http_post;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class HttpRequest {

    public static String getResponseFromUrl(String url) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        return response.toString();
    }
}
