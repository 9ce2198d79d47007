/*
 * Declares two remote calls that return a conversion result: a webpage URL posted as form fields
 * to /download, and a file uploaded as multipart parts to /convert, each with the requested output
 * format.
 */
package com.zennoza.pdfconverterpro.service;

import com.zennoza.pdfconverterpro.entity.CConversionResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface PdfBackendService {
    @FormUrlEncoded
    @POST("/download")
    public CConversionResult convertWebpage(@Field("url") String url, @Field("outFormat") String outputFormat);

    @Multipart
    @POST("/convert")
    public CConversionResult convertFile(@Part("uploadFile") TypedFile file, @Part("outFormat") String outputFormat);
}
