/*
 * Declares the HTTP contract of the sticker backend as a Retrofit interface: each method maps to
 * one PHP endpoint under reword_sticker/api/ and sends its arguments as a form-encoded POST body.
 * The endpoints fall into groups for app start-up and member accounts, the sticker catalogue,
 * sticker charts, the history entries recorded on a chart, and chart sharing with its permission
 * levels. Every method returns a Call<String>, so the response arrives as raw text that the caller
 * has to parse. Identifiers, counts, modes and permissions are all passed as strings, so callers
 * convert numbers before making a call.
 */
package com.zennovex.sticker.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StickerApiService {
    /* 인트로 API */
    @FormUrlEncoded
    @POST("reword_sticker/api/intro.php")
    Call<String> intro(@Field("os") String os, @Field("version") String version, @Field("device_token") String deviceToken);

    /* 로그인 */
    @FormUrlEncoded
    @POST("reword_sticker/api/login.php")
    Call<String> login(@Field("device_idx") String deviceIdx, @Field("nickname") String nickname, @Field("password") String password);

    /* 회원 POST */
    @FormUrlEncoded
    @POST("reword_sticker/api/member_insert.php")
    Call<String> memberInsert(@Field("device_idx") String deviceIdx,
                              @Field("nickname") String nickname,
                              @Field("password") String password,
                              @Field("email") String email);

    /* 회원 Update */
    @FormUrlEncoded
    @POST("reword_sticker/api/member_update_by_nickname.php")
    Call<String> memberUpdateByNickname(@Field("device_idx") String deviceIdx,
                                        @Field("nickname") String nickname,
                                        @Field("newNickname") String newNickname,
                                        @Field("share_mode") String shareMode,
                                        @Field("password") String password,
                                        @Field("newPassword") String newPassword);

    /* 스티커 종류 가져오기 */
    @POST("reword_sticker/api/sticker_list.php")
    Call<String> stickerList();

    /* 스티커장 목록 가져오기 */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_list_by_member_idx.php")
    Call<String> chartListByMemberIdx(@Field("member_idx") String memberIdx);

    /* 스티커장 Delete */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_delete_by_idx.php")
    Call<String> chartDeleteByIdx(@Field("idx") String chartIdx, @Field("member_idx") String memberIdx);

    /* 스티커장 INSERT */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_insert.php")
    Call<String> chartInsert(@Field("member_idx") String memberIdx,
                             @Field("title") String title,
                             @Field("gole_count") String goalCount,
                             @Field("image_url") String imageUrl);

    /* 스티커장 Update */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_update_by_idx.php")
    Call<String> chartUpdateByIdx(@Field("idx") String chartIdx,
                                  @Field("member_idx") String memberIdx,
                                  @Field("title") String title,
                                  @Field("gole_count") String goalCount,
                                  @Field("image_url") String imageUrl);

    /* 회원 DELETE */
    @FormUrlEncoded
    @POST("reword_sticker/api/member_delete.php")
    Call<String> memberDelete(@Field("idx") String memberIdx, @Field("password") String password);

    /* 스티커 히스토리 목록 가져오기 */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_history_list_by_chart_idx.php")
    Call<String> chartHistoryListByChartIdx(@Field("chart_idx") String chartIdx);

    /* 스티커 히스토리 Delete */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_history_delete_by_idx.php")
    Call<String> chartHistoryDeleteByIdx(@Field("idx") String idx,
                                         @Field("member_idx") String memberIdx,
                                         @Field("chart_idx") String chartIdx);

    /* 스티커 히스토리 INSERT */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_history_insert.php")
    Call<String> chartHistoryInsert(@Field("chart_idx") String chartIdx,
                                    @Field("member_idx") String memberIdx,
                                    @Field("qty") String qty,
                                    @Field("sticker_idx") String stickerIdx,
                                    @Field("content") String content);

    /* 스티커 히스토리 Update */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_history_update_by_idx.php")
    Call<String> chartHistoryUpdateByIdx(@Field("idx") String idx,
                                         @Field("chart_idx") String chartIdx,
                                         @Field("member_idx") String memberIdx,
                                         @Field("qty") String qty,
                                         @Field("sticker_idx") String stickerIdx,
                                         @Field("content") String content);

    /* 전체 스티커 히스토리 조회 */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_history_list_by_member_idx.php")
    Call<String> chartHistoryListByMemberIdx(@Field("member_idx") String memberIdx);

    /* 스티커장 해당 차트 권한 가져오기 */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_right_level.php")
    Call<String> chartRightLevel(@Field("chart_idx") String chartIdx,
                                 @Field("member_idx") String memberIdx);

    /* 스티커장 공유 INSERT */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_share_insert.php")
    Call<String> chartShareInsert(@Field("chart_idx") String chartIdx,
                                        @Field("member_idx") String memberIdx,
                                        @Field("nickname") String nickname,
                                        @Field("permission") String permission);

    /* 스티커장 공유 UPDATE */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_share_update_by_idx.php")
    Call<String> chartShareUpdateByIdx(@Field("idx") String idx,
                                       @Field("chart_idx") String chartIdx,
                                       @Field("member_idx") String memberIdx,
                                       @Field("permission") String permission,
                                       @Field("state") String state);

    /* 스티커장 공유 Delete */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_share_delete_by_idx.php")
    Call<String> chartShareDeleteByIdx(@Field("idx") String idx,
                                       @Field("chart_idx") String chartIdx,
                                       @Field("member_idx") String memberIdx);

    /* 스티커장 공유 SELECT */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_share_list_by_chart_idx.php")
    Call<String> chartShareListByChartIdx(@Field("chart_idx") String chartIdx);

    /* 스티커장 상세정보 Select */
    @FormUrlEncoded
    @POST("reword_sticker/api/chart_select_by_idx.php")
    Call<String> chartSelectByIdx(@Field("idx") String chartIdx);
}
