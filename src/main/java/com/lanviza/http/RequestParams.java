package com.lanviza.http;

import com.lanviza.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form parameters of a POST. With a file part the form is sent as multipart, otherwise URL
 * encoded in UTF-8.
 */
public class RequestParams {

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Reads the whole stream now, as a file part.
     */
    public void put(String key, InputStream stream) throws IOException {
        files.put(key, FileUtils.readStream(stream));
    }

    HttpEntity toEntity() {
        if (files.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : values.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, String> e : values.entrySet()) {
            builder.addTextBody(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, e.getKey());
        }
        return builder.build();
    }
}
