/*
 * Holds the two file calls: a form-encoded upload posted to the base URL and a streamed GET
 * download.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.FileUploadInfo;
import cn.alvidor.qingcanyin.entity.Response;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * @packaging cn.alvidor.qingcanyin.api
 */
public interface APIFileService {
    @FormUrlEncoded
    @POST(".")
    Observable<Response<FileUploadInfo>> upLoadFile(@FieldMap Map<String, Object> params);

    @Streaming
    @GET("{fileKey}")
    Call<ResponseBody> downLoadFile(@Path("fileKey") String download_key);
}
