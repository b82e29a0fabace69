/*
 * Retrofit interface that forwards requests from H5 pages. Every method returns the raw response
 * body, so the page gets the server's text unchanged.
 */
package com.dorsanix.client.component.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * H5代理请求: the page names the url (relative to SERVICE_URL or absolute) and its headers.
 */
public interface HttpJsService {

    @GET
    Call<ResponseBody> jsGetGetData(@Url String url, @Header(Http.TOKEN_HEADER) String token, @HeaderMap Map<String, String> headers);

    @POST
    Call<ResponseBody> jsGetData(@Url String url, @Header(Http.TOKEN_HEADER) String token, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    @Multipart
    @POST
    Call<ResponseBody> jsMultipart(@Url String url, @Header(Http.TOKEN_HEADER) String token, @HeaderMap Map<String, String> headers, @PartMap Map<String, RequestBody> parts);
}
