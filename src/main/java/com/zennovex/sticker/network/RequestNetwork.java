/*
 * Sends each app request to the sticker server through Retrofit and hands the raw response text to
 * a listener supplied by the caller. Each request method builds a Retrofit instance with the
 * scalars converter, the base URL and a fresh OkHttp client. It then creates the StickerApiService
 * proxy, calls one endpoint and enqueues the call, after which getCallBack routes the reply to
 * onNetworkingSuccess or onNetworkingError. The client adds the device language to every request's
 * query string. The one synchronous method, for the widget, returns the body instead of using a
 * listener, and parsing the text into models is left to the caller.
 */
package com.zennovex.sticker.network;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RequestNetwork
{
	/**
	 * Created lazily by getInstance. The class keeps no instance fields, so every request method
	 * behaves the same on any instance.
	 */
	private static RequestNetwork instance;
	// The system property sticker.server points the app at another server, such as the stub on this machine.
	private static final String URL_SERVER = System.getProperty("sticker.server", "https://sticker-api.example/");
	
	/**
	 * Builds the instance on the first call and returns that same one afterwards.
	 */
	public static RequestNetwork getInstance()
	{
		if(instance == null)
		{
			instance = new RequestNetwork();
		}
		return instance;
	}
	
	/**
	 * Only a 2xx response reaches onNetworkingSuccess. Any other HTTP status reaches
	 * onNetworkingError with the status message.
	 */
	private Callback<String> getCallBack(final OnNetworkResultListener resultListener)
	{
		// onResponse covers any HTTP reply, 4xx and 5xx included. onFailure covers calls that got
		// no reply, such as a lost connection or a timeout, and passes the throwable's message,
		// which may be null.
		return new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				if (response.isSuccessful())
				{
					// With the scalars converter the body is the unparsed response text, so the
					// listener receives it as a plain String.
					String msg = response.body();
					resultListener.onNetworkingSuccess(msg);
				}
				else
				{
					// response.message() is the HTTP reason phrase, which HTTP/2 replies leave
					// empty, so this error text can be blank.
					resultListener.onNetworkingError(response.message());
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				resultListener.onNetworkingError(t.getMessage());
			}
		};
	}
	
	//default http client
	private OkHttpClient getDefaultHttpClient()
	{
		// Level NONE writes nothing. Because this interceptor is added before the language one,
		// raising the level would log each request before the language parameter is added.
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        
        builder.addInterceptor(logging);
        builder.addInterceptor(new Interceptor() {

			@Override
			public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException
			{
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();

                // Locale.getDefault() is read on every request, so a locale change applies from
                // the next call. On a Korean-language device the URL gains language=ko, joined
                // with ? or & depending on any existing parameters. addQueryParameter adds another
                // copy if the URL already has one.
                HttpUrl url = originalHttpUrl.newBuilder()
                        .addQueryParameter("language", Locale.getDefault().getLanguage()) // language 넣기
                        .build();

                Request.Builder requestBuilder = original.newBuilder().url(url);

                Request request = requestBuilder.build();
                // Only the URL changes; newBuilder carries over the method, headers and body of
                // the original request.
                return chain.proceed(request);
            }
        });
     
        return builder.build();
	}
	
	/**
	 * 인트로
	 */
	public void intro(OnNetworkResultListener resultListener, String version, String deviceToken) {
		
		// A null or empty token is sent as the literal no_token, so this parameter is never blank.
		// The string "android" is passed as the first argument on every intro call.
		if(deviceToken == null || deviceToken.equals("")) {
			deviceToken = "no_token";
		}
		
		// Retrofit requires the base URL to end with "/", so a value set through sticker.server
		// must end with one too, or the build throws. A new Retrofit and OkHttp client are built
		// on each call here and in every method below; nothing is cached between requests.
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.intro("android", version, deviceToken);
		// enqueue returns at once. The listener is called later from Retrofit's callback executor,
		// which on Android is the main thread.
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 로그인
	 */
	public void login(OnNetworkResultListener resultListener, String deviceIdx, String nickname, String password) {
		
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// Unlike intro, this method checks or defaults no argument; nulls go to the service call
		// as they are.
		Call<String> call = stickerNetwork.login(deviceIdx, nickname, password);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 멤버 입력
	 */
	public void memberInsert(OnNetworkResultListener resultListener, String deviceIdx, String nickname, String password, String email) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.memberInsert(deviceIdx, nickname, password, email);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 멤버 삭제 - 회원탈퇴
	 */
	public void memberDelete(OnNetworkResultListener resultListener, String memberIdx, String password) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.memberDelete(memberIdx, password);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 멤버 수정
	 */
	public void memberUpdateByNickname(OnNetworkResultListener resultListener, String deviceIdx, String nickname, String newNickname, String shareMode, String password, String newPassword) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// The current and new nickname and password go to the service in this order. shareMode
		// travels as a String here, while MemberInfo stores it as an int.
		Call<String> call = stickerNetwork.memberUpdateByNickname(deviceIdx, nickname, newNickname, shareMode, password, newPassword);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 입력
	 */
	public void chartInsert(OnNetworkResultListener resultListener, String memberIdx, String title, String goalCount, String imageUrl) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// All values, goalCount included, are passed as strings; no conversion happens at this
		// layer.
		Call<String> call = stickerNetwork.chartInsert(memberIdx, title, goalCount, imageUrl);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 회원의 차트 리스트
	 */
	public void chartListByMemberIdx(OnNetworkResultListener resultListener, String memberIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// Like every listener-based method here, this returns nothing; the reply text arrives in
		// onNetworkingSuccess.
		Call<String> call = stickerNetwork.chartListByMemberIdx(memberIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 1개 정보
	 */
	public void chartSelectByIdx(OnNetworkResultListener resultListener, String idx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartSelectByIdx(idx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 수정
	 */
	public void chartUpdateByIdx(OnNetworkResultListener resultListener, String idx, String memberIdx, String title, String goalCount, String imageUrl) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartUpdateByIdx(idx, memberIdx, title, goalCount, imageUrl);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 회원의 차트 삭제
	 */
	public void chartDeleteByIdx(OnNetworkResultListener resultListener, String idx, String memberIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartDeleteByIdx(idx, memberIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 회원의 차트 권한 체크
	 */
	public void chartRightLevel(OnNetworkResultListener resultListener, String chartIdx, String memberIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartRightLevel(chartIdx, memberIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 회원의 차트히스토리 리스트
	 */
	public void chartHistoryListByMemberIdx(OnNetworkResultListener resultListener, String memberIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartHistoryListByMemberIdx(memberIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 회원의 차트히스토리 리스트 동기식 - 위젯
	 */
	public String chartHistoryListByMemberIdxForWidget(String memberIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// Uses the same endpoint as chartHistoryListByMemberIdx but runs it synchronously.
		Call<String> call = stickerNetwork.chartHistoryListByMemberIdx(memberIdx);
		
		try 
		{
			// execute() blocks the calling thread, and Android rejects network calls on the main
			// thread, so this must run on a background thread. A non-2xx reply gives a null body,
			// so null here means an HTTP error or, through the catch below, an I/O failure.
			return call.execute().body();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 차트히스토리 입력
	 */
	public void chartHistoryInsert(OnNetworkResultListener resultListener, String chartIdx, String memberIdx, String qty, String stickerIdx, String content) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// Arguments match chartHistoryUpdateByIdx except for its leading idx. Keep both methods in
		// step with the service interface when either changes.
		Call<String> call = stickerNetwork.chartHistoryInsert(chartIdx, memberIdx, qty, stickerIdx, content);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트의 아이템 리스트
	 */
	public void chartHistoryListByChartIdx(OnNetworkResultListener resultListener, String chartIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartHistoryListByChartIdx(chartIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트의 아이템 삭제
	 */
	public void chartHistoryDeleteByIdx(OnNetworkResultListener resultListener, String idx, String memberIdx, String chartIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// The order here is idx, memberIdx, chartIdx, while chartShareDeleteByIdx takes idx,
		// chartIdx, memberIdx. With every argument typed String, a swap still compiles.
		Call<String> call = stickerNetwork.chartHistoryDeleteByIdx(idx, memberIdx, chartIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트의 아이템 수정
	 */
	public void chartHistoryUpdateByIdx(OnNetworkResultListener resultListener, String idx, String chartIdx, String memberIdx, String qty, String stickerIdx, String content) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartHistoryUpdateByIdx(idx, chartIdx, memberIdx, qty, stickerIdx, content);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 공유
	 */
	public void chartShareInsert(OnNetworkResultListener resultListener, String chartIdx, String memberIdx, String nickname, String permission) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartShareInsert(chartIdx, memberIdx, nickname, permission);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 공유 리스트
	 */
	public void chartShareListByChartIdx(OnNetworkResultListener resultListener, String chartIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartShareListByChartIdx(chartIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 공유 수정
	 */
	public void chartShareUpdateByIdx(OnNetworkResultListener resultListener, String idx, String chartIdx, String memberIdx, String permission, String state) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartShareUpdateByIdx(idx, chartIdx, memberIdx, permission, state);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 차트 공유 삭제
	 */
	public void chartShareDeleteByIdx(OnNetworkResultListener resultListener, String idx, String chartIdx, String memberIdx) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		Call<String> call = stickerNetwork.chartShareDeleteByIdx(idx, chartIdx, memberIdx);
		call.enqueue(getCallBack(resultListener));
	}
	
	/**
	 * 스티커 리스트
	 */
	public void stickerList(OnNetworkResultListener resultListener) {
		StickerApiService stickerNetwork = new Retrofit.Builder().addConverterFactory(
				ScalarsConverterFactory.create()).baseUrl(URL_SERVER).client(getDefaultHttpClient()).build().create(
				StickerApiService.class);
		// Sends no parameters apart from the language query that the client adds.
		Call<String> call = stickerNetwork.stickerList();
		call.enqueue(getCallBack(resultListener));
	}
}
