/*
 * Shows a picker of social share targets and sends one piece of content to the chosen platform
 * through share methods inherited from ShareActivity. The content lives in the share field and
 * comes from one of two background tasks. GetShareTask asks the server for the content of an
 * information type. localInitShare builds it from a news entry passed in the intent when the type
 * is "dynamic". When content is ready, directShare calls the platform selected by directShareType.
 * The SDK callbacks below then show toasts, record a daily task for non-dynamic content and close
 * the activity once a platform code is set, so loading must finish before any platform call reads
 * share.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.model.SVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.own.http.message.GetNewShareMessage;
import com.cybelix.task.DailyTaskService;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Serves as both the click listener for its own buttons and the receiver of the WeChat, QQ, Sina,
 * Renren and Douban result callbacks declared by ShareActivity.
 */
public class NewShareActivity extends ShareActivity implements View.OnClickListener
{
    /**
     * Log tag, used only by onCreate when no information type arrives.
     */
    private static final String TAG                   = "=====NewShareActivity=====";

    /**
     * Intent extra holding the integer platform code that directShare switches on. When it arrives
     * together with an information type, loading starts without any tap.
     */
    public static final String  EXTRA_SHARE_TYPE      = "com.ixreria.share.type";
    /**
     * Intent extra with the information type string sent to the server request. The value
     * "dynamic" selects the local build from the news extra.
     */
    public static final String  EXTRA_INFORMATION_TYPE = "com.ixreria.Information.type";
    /**
     * Intent extra carrying a serialized NewsVO, which only the "dynamic" path reads.
     */
    public static final String  EXTRA_NEWS_ENTITY      = "com.ixreria.share.news";

    /**
     * Platform code, or -888 when none has been chosen. The result callbacks call finish() only
     * when this differs from -888, and directShare treats -888 as "do nothing".
     */
    private int                 directShareType    = -888;

    /**
     * Application context, used for every toast, including toasts shown right before finish().
     */
    private Context             context;
    /**
     * Content being shared. It is written by the tasks' doInBackground on a worker thread and read
     * on the main thread by directShare, onClick and the auth callbacks. Null means nothing is
     * loaded yet, which is what isShareVONull tests.
     */
    private SVO                 share;
    private String              informationType;
    private NewsVO              news;

    /**
     * Pool for the loading tasks, created in onCreate and shut down in onDestroy.
     */
    private Executor            exec;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.sns_share_new );

        context = getApplicationContext();
        // Five core threads, at most ten, and extra idle threads are kept for ten seconds. Because
        // the LinkedBlockingQueue has no bound, ThreadPoolExecutor queues further tasks instead of
        // adding threads, so at most five run at once.
        exec = new ThreadPoolExecutor( 5, 10, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>() );

        // The -888 default keeps the "nothing chosen" sentinel when the extra is absent.
        directShareType = getIntent().getIntExtra( EXTRA_SHARE_TYPE, -888 );
        informationType = getIntent().getStringExtra( EXTRA_INFORMATION_TYPE );
        // This is null when the extra is absent. A "dynamic" request without news is then fetched
        // from the server instead of being built locally.
        news = (NewsVO) getIntent().getSerializableExtra( EXTRA_NEWS_ENTITY );

        findViewById( R.id.btn_back ).setOnClickListener( this );
        findViewById( R.id.ll_share_sina ).setOnClickListener( this );
        findViewById( R.id.ll_share_qq_zone ).setOnClickListener( this );
        findViewById( R.id.ll_share_qq ).setOnClickListener( this );
        findViewById( R.id.ll_share_weixin_circle ).setOnClickListener( this );
        findViewById( R.id.ll_share_weixin_friend ).setOnClickListener( this );

        // With no information type, nothing loads here and only a log line is written. A later tap
        // reaches GetShareTask, which treats the missing type as a failed fetch and closes the
        // activity.
        if ( informationType == null )
        {
            Log.e( TAG, "选择分享类型" );
        }
        else if ( directShareType != -888 )
        {
            // Both a type and a platform code arrived, so content loads at once and directShare
            // runs from onPostExecute. "dynamic" with a news entry is built locally. Every other
            // case, including "dynamic" without news, is fetched from the server.
            if ( informationType.equals( "dynamic" ) && news != null )
            {
                // Util.isCanUseCustomExecutor chooses between the private pool and AsyncTask's
                // default executor. The same choice is repeated at every task launch below.
                if ( Util.isCanUseCustomExecutor() )
                    new localInitShare().executeOnExecutor( exec, (Void) null );
                else
                    new localInitShare().execute( (Void) null );
            }
            else if ( Util.isCanUseCustomExecutor() )
            {
                new GetShareTask()
                    .executeOnExecutor( exec, (Void) null );
            }
            else
            {
                new GetShareTask().execute( (Void) null );
            }
        }
    }

    @Override
    public void onClick( View v )
    {
        // Each platform button shares at once when content is already loaded. Otherwise it stores
        // its platform code in directShareType and starts the same loading path as onCreate, and
        // directShare completes the share after loading. The codes are: WeChat moments 1, WeChat
        // friend 2, Sina 3, QQ zone 5, QQ friend 6.
        switch ( v.getId() )
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_share_sina:
                if ( !isShareVONull() )
                {
                    // Sina first needs authorization; the share itself is sent from
                    // onSinaAuthComplete.
                    authSinaWeibo();
                }
                else
                {
                    // Example: with nothing loaded, tapping Sina stores 3, a task fills share, and
                    // directShare case 3 then calls authSinaWeibo.
                    directShareType = 3;

                    if ( "dynamic".equals( informationType ) && news != null )
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new localInitShare().executeOnExecutor(exec,(Void) null);
                        }
                        else
                        {
                            new localInitShare().execute( (Void) null );
                        }
                    }
                    else
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new GetShareTask().executeOnExecutor( exec, (Void) null );
                        }
                        else
                        {
                            new GetShareTask().execute( (Void) null );
                        }
                    }
                }
                break;
            case R.id.ll_share_qq_zone:
                if ( !isShareVONull() )
                {
                    // The trailing 1 here and the 0 on the QQ friend button match directShare,
                    // where code 5 passes 1 and code 6 passes 0.
                    share2QQ( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.getPicUrl(), 1 );
                }
                else
                {
                    directShareType = 5;

                    if ( "dynamic".equals( informationType ) && news != null )
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new localInitShare().executeOnExecutor(exec,(Void) null);
                        }
                        else
                        {
                            new localInitShare().execute( (Void) null );
                        }
                    }
                    else
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new GetShareTask().executeOnExecutor( exec, (Void) null );
                        }
                        else
                        {
                            new GetShareTask().execute( (Void) null );
                        }
                    }
                }
                break;
            case R.id.ll_share_weixin_circle:
                if ( !isShareVONull() )
                {
                    // WeChat calls get the local picture path from genPicPath, while QQ calls get
                    // the remote picUrl. The trailing 1 here and the 0 on the friend button mirror
                    // directShare codes 1 and 2.
                    wxSendWebpage( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.genPicPath(), 1 );
                }
                else
                {
                    directShareType = 1;

                    if ( "dynamic".equals( informationType ) && news != null )
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new localInitShare().executeOnExecutor(exec,(Void) null);
                        }
                        else
                        {
                            new localInitShare().execute( (Void) null );
                        }
                    }
                    else
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new GetShareTask().executeOnExecutor( exec, (Void) null );
                        }
                        else
                        {
                            new GetShareTask().execute( (Void) null );
                        }
                    }
                }
                break;
            case R.id.ll_share_weixin_friend:
                if ( !isShareVONull() )
                {
                    wxSendWebpage( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.genPicPath(), 0 );
                }
                else
                {
                    directShareType = 2;

                    if ( "dynamic".equals( informationType ) && news != null )
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new localInitShare().executeOnExecutor(exec,(Void) null);
                        }
                        else
                        {
                            new localInitShare().execute( (Void) null );
                        }
                    }
                    else
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new GetShareTask().executeOnExecutor( exec, (Void) null );
                        }
                        else
                        {
                            new GetShareTask().execute( (Void) null );
                        }
                    }
                }
                break;
            case R.id.ll_share_qq:
                if ( !isShareVONull() )
                {
                    share2QQ( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.getPicUrl(), 0 );
                }
                else
                {
                    directShareType = 6;

                    if ( "dynamic".equals( informationType ) && news != null )
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new localInitShare().executeOnExecutor(exec,(Void) null);
                        }
                        else
                        {
                            new localInitShare().execute( (Void) null );
                        }
                    }
                    else
                    {
                        if ( Util.isCanUseCustomExecutor() )
                        {
                            new GetShareTask().executeOnExecutor( exec, (Void) null );
                        }
                        else
                        {
                            new GetShareTask().execute( (Void) null );
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends loaded content to the platform stored in directShareType and is called from the tasks'
     * onPostExecute. Each branch does nothing while share is null, and -888 or an unknown code
     * falls to default. No button here sets codes 4, 7 or 8; they arrive only through
     * EXTRA_SHARE_TYPE.
     */
    private void directShare()
    {
        switch ( directShareType )
        {
            case 1:// 微信朋友圈
                if ( !isShareVONull() )
                {
                    // When news is present, the description also fills the title slot, so a
                    // moments post built from a news entry shows its text rather than the fixed
                    // title localInitShare sets.
                    if(news != null)
                        wxSendWebpage(
                            share.getUrl(), share.getDesc(),share.getDesc(), share.genPicPath(), 1);
                    else
                        wxSendWebpage( share.getUrl(), share.getTitle(), share.getDesc(),
                            share.genPicPath(), 1 );
                }
                
                break;
            case 2:// 微信好友
                if ( !isShareVONull() )
                    wxSendWebpage( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.genPicPath(), 0 );
                break;
            case 3:// 新浪微博
                // For the platforms that need authorization (codes 3, 4, 7 and 8), the share call
                // is made later from the matching auth-success callback.
                if ( !isShareVONull() )
                    authSinaWeibo();
                break;
            case 4:// 腾讯微博
                // Tencent Weibo goes through QQ authorization, and onQQAuthComplete then sends it
                // with share2TWeibo.
                if ( !isShareVONull() )
                    authQQ();
                break;
            case 5:// qq空间
                if ( !isShareVONull() )
                    share2QQ( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.getPicUrl(), 1 );
                break;
            case 6:// qq好友
                if ( !isShareVONull() )
                    share2QQ( share.getUrl(), share.getTitle(), share.getDesc(),
                        share.getPicUrl(), 0 );
                break;
            case 7:// 人人网
                // The Renren share itself is sent from onRenrenAuthSucForActivity.
                if ( !isShareVONull() )
                    authRenren();
                break;
            case 8:// 豆瓣
                // The Douban share itself is sent from onDBAuthSuc.
                if ( !isShareVONull() )
                    authDouban();
                break;
            default:
                break;
        }
    }

    private boolean isShareVONull()
    {
        return share == null;
    }

    /**
     * The executor is shut down when the activity is destroyed. Tasks already running or queued
     * are left to finish.
     */
    @Override
    protected void onDestroy()
    {
        ( (ThreadPoolExecutor) exec ).shutdown();
        super.onDestroy();
    }

    @Override
    public void onWXReqForActivity( BaseReq baseReq )
    {
    }

    @Override
    public void onWXRespForActivity( BaseResp baseResp )
    {
        // A null WeChat response counts as a failure. Like the other result paths, it closes the
        // activity when a platform code is set.
        if ( baseResp == null )
        {
            CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
            if ( directShareType != -888 )
                finish();
            return;
        }
        String content = null;

        switch ( baseResp.errCode )
        {
            case BaseResp.ErrCode.ERR_OK:
                content = "分享成功";

                // Daily tasks are recorded only for non-dynamic content. shareType is an inherited
                // field: 1 records task 7, 2 records task 8, and any other value records nothing.
                if ( !informationType.equals( "dynamic" ) )
                {
                    switch ( shareType )
                    {
                        case 1:
                            DailyTaskService.doTask( 7,
                                NewShareActivity.this );
                            break;
                        case 2:
                            DailyTaskService.doTask( 8,
                                NewShareActivity.this );
                            break;

                        default:
                            break;
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                content = "您取消了分享!";
                break;
            case BaseResp.ErrCode.ERR_COMM:
                content = "分享失败 " + baseResp.errStr;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                content = "分享被微信拒绝 " + baseResp.errStr;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                content = "您的微信版本不支持分享 " + baseResp.errStr;
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                content = "分享失败 " + baseResp.errStr;
                break;
            default:
                content = "未知错误，分享失败";
                break;
        }
        if ( content != null )
        {
            CustomToast.makeText( context, content, Toast.LENGTH_SHORT ).show();
        }

        // Closing depends only on the sentinel, so success, cancel and every error code all finish
        // once a platform code is set.
        if ( directShareType != -888 )
            finish();
    }

    @Override
    public void onQQShareComplete( JSONObject response )
    {
        Log.e( "msg", " onQQShareComplete" );
        // A null QQ reply is a failure and closes the activity when a platform code is set.
        if ( response == null )
        {
            CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
            if ( directShareType != -888 )
                finish();
            return;
        }
        // JSONObject.optInt returns 0 when "ret" is missing, so a reply without that key counts as
        // success.
        int result = response.optInt( "ret" );
        if ( result == 0 )
        {
            CustomToast.makeText( context, "分享成功", Toast.LENGTH_SHORT ).show();

            if ( !informationType.equals( "dynamic" ) )
            {
                // shareType 5 records task 4 and 6 records task 9; other values record nothing.
                switch ( shareType )
                {
                    case 5:
                        DailyTaskService.doTask( 4,
                            NewShareActivity.this );
                        break;
                    case 6:
                        DailyTaskService.doTask( 9,
                            NewShareActivity.this );
                        break;

                    default:
                        break;
                }
            }
        }
        else
        {
            CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
        }

        if ( directShareType != -888 )
            finish();
    }

    @Override
    public void onQQShareError( UiError e )
    {
        // Unlike onQQShareComplete, errors here only show a toast with code, message and detail in
        // brackets, and the activity stays open.
        Log.e( "msg", " onQQShareError" );
        String errMsg = String.format( "[%d %s %s]", e.errorCode, e.errorMessage,
            e.errorDetail );
        CustomToast.makeText( context, String.format( "分享失败,%s", errMsg ), Toast.LENGTH_SHORT )
            .show();
    }

    @Override
    public void onSinaRespForActivity( BaseResponse response )
    {
        if ( response == null )
        {
            CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
            if ( directShareType != -888 )
                finish();
            return;
        }

        String content = null;

        // Sina codes: 0 is success and records task 2 for non-dynamic content, 1 is a cancel, 2 is
        // a failure with its message, and anything else is reported as unknown.
        switch ( response.errCode )
        {
            case 0:
                content = "分享成功";

                if ( !informationType.equals( "dynamic" ) )
                    DailyTaskService.doTask( 2,
                        NewShareActivity.this );

                break;
            case 1:
                content = "您取消了分享!";
                break;
            case 2:
                content = "分享失败 " + response.errMsg;
                break;
            default:
                content = "未知错误，分享失败";
                break;
        }
        if ( content != null )
        {
            CustomToast.makeText( context, content, Toast.LENGTH_SHORT ).show();
        }

        if ( directShareType != -888 )
            finish();
    }

    @Override
    public void onSinaAuthComplete( Bundle values )
    {
        // The parsed token is stored in the inherited mAccessToken. An invalid session ends the
        // flow with no toast. share is set here because authorization starts only after a non-null
        // check.
        mAccessToken = Oauth2AccessToken.parseAccessToken( values );
        if ( mAccessToken.isSessionValid() )
            share2SinaWeibo(share.getUrl(), share.getTitle(), share.getDesc(),
                share.genPicPath());
    }

    @Override
    public void onSinaAuthCancel()
    {
        CustomToast.makeText( context, "您取消了授权", Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onSinaAuthException( WeiboException e )
    {
        CustomToast.makeText( context, String.format( "授权失败 [%s]", e.getMessage() ),
            Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onRenrenAuthSucForActivity()
    {
        // Renren authorization succeeded, so the loaded content is posted, using the remote
        // picture URL.
        share2Renren(share.getUrl(), share.getTitle(), share.getDesc(),
            share.getPicUrl());
    }

    @Override
    public void onRenrenCancelLoginForActivity()
    {
    }

    @Override
    public void onRenrenSucForActivity( RennResponse response )
    {
        CustomToast.makeText( context, "分享成功", Toast.LENGTH_SHORT ).show();

        // A Renren success records daily task 5 for non-dynamic content.
        if ( !informationType.equals( "dynamic" ) )
            DailyTaskService.doTask( 5,
                NewShareActivity.this );

        if ( directShareType != -888 )
            finish();
    }

    @Override
    public void onRenrenFaultForActivity( String errorCode, String errorMessage )
    {
        // A Renren failure only shows a toast; the activity stays open.
        CustomToast.makeText( context,
            String.format( "分享失败 [errCode=%s, errorMsg=%s]", errorCode, errorMessage ),
            Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onQQAuthError( UiError e )
    {
        Log.e( "msg", " onQQAuthError" );
        CustomToast.makeText(
            context,
            String.format( "鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]",
                e.errorCode, e.errorMessage, e.errorDetail ), Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onQQAuthComplete( Object authResult )
    {
        Log.e( "msg", " onQQAuthComplete" );
        JSONObject response = null;
        // Any auth result that is not a JSONObject is treated like a null reply.
        if ( authResult instanceof JSONObject )
        {
            response = (JSONObject) authResult;
        }

        if ( response == null )
        {
            CustomToast.makeText( context, "鉴权失败", Toast.LENGTH_SHORT ).show();
            return;
        }

        // As in onQQShareComplete, a missing "ret" reads as 0, which counts as success.
        int result = response.optInt( "ret" );
        if ( result != 0 )
        {
            CustomToast.makeText( context, "鉴权失败", Toast.LENGTH_SHORT ).show();
        }
        else
        {
            // Successful QQ authorization continues the Tencent Weibo share of code 4, using the
            // local picture path.
            share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(),
                share.genPicPath());
        }
    }

    @Override
    public void onQQAuthCancel()
    {
        Log.e( "msg", " onQQAuthCancel" );
    }

    @Override
    public void onTWeiboComplete( JSONObject json )
    {
        // A null or nonzero "ret" reply fails and closes when a platform code is set. Success
        // records task 3 for non-dynamic content.
        if ( json == null )
        {
            CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
            if ( directShareType != -888 )
                finish();
            return;
        }
        int ret = json.optInt( "ret" );
        if ( ret != 0 )
        {
            CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
            if ( directShareType != -888 )
                finish();
        }
        else
        {
            CustomToast.makeText( context, "分享成功", Toast.LENGTH_SHORT ).show();

            if ( !informationType.equals( "dynamic" ) )
                DailyTaskService.doTask( 3,
                    NewShareActivity.this );

            if ( directShareType != -888 )
                finish();
        }
    }

    @Override
    public void onTWeiboException( Exception e )
    {
        // An exception only shows a toast and leaves the activity open.
        e.printStackTrace();
        Log.e( "=====Exception=====", e.toString() );
        CustomToast.makeText( context, "分享失败", Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onDBAuthSuc( DBAccessToken accessToken )
    {
        // Douban authorization succeeded, so the content is posted with the remote picture URL.
        // The token argument is not read here.
        share2DB(share.getUrl(), share.getTitle(), share.getDesc(),
            share.getPicUrl());
    }

    @Override
    public void onDBAuthFail()
    {
        CustomToast.makeText( context, "鉴权失败", Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onDBShareSuc( JSONObject json )
    {
        CustomToast.makeText( context, "分享成功", Toast.LENGTH_SHORT ).show();

        // A Douban success records daily task 6 for non-dynamic content.
        if ( !informationType.equals( "dynamic" ) )
            DailyTaskService.doTask( 6,
                NewShareActivity.this );

        if ( directShareType != -888 )
            finish();
    }

    @Override
    public void onDBShareFail( String errCode, String errorMessage )
    {
        // Unlike the other error callbacks that only toast, a Douban share failure also closes the
        // activity when a platform code is set.
        CustomToast.makeText( context,
            String.format( "分享失败[errorCode=%s, errorMessage=%s]", errCode, errorMessage ),
            Toast.LENGTH_SHORT ).show();
        if ( directShareType != -888 )
            finish();
    }

    /**
     * Fetches share content for informationType from the server on a worker thread, stores it in
     * share, then hands over to directShare. The constructor opens a progress dialog through the
     * inherited setProgressDialog, and onPostExecute closes it.
     */
    private class GetShareTask extends
        AsyncTask<Void, Void, GetNewShareMessage>
    {
        public GetShareTask()
        {
            setProgressDialog( "分享", "获取内容", true );
        }

        @Override
        protected GetNewShareMessage doInBackground( Void... voids )
        {
            // Without an information type there is nothing to fetch, which counts as no reply.
            GetNewShareMessage m = informationType == null ? null : GetNewShareMessage.getMessage(
                ConnectionService.myInfo().getPengNum() + "", informationType );

            // Only status 1 counts as success; any other status becomes a null result.
            if ( m == null || m.getStatus() != 1 )
            {
                m = null;
            }
            else
            {
                share = new SVO();
                share.setId( m.getId() );
                share.setTitle( m.getTitle() );
                share.setPicUrl( m.getImgurl() );
                share.setDesc( m.getContent() );
                // The link template's "%uid%" is filled with the user's PengNum. For example, a
                // link ending "u=%uid%" with number 12345 becomes "u=12345".
                share.setUrl( m.getLinks().replace( "%uid%",
                    ConnectionService.myInfo().getPengNum() + "" ) );

                // 检查图片
                if ( !( new File( share.genPicPath() ) ).exists() )
                {
                    // 下载图片
                    if ( HttpDownloader.downLoadFile( m.getImgurl(),
                        share.genPicPath() ) != 0 )
                    {// 下载图片失败,终止操作
                        // A nonzero return from HttpDownloader.downLoadFile means the download
                        // failed. m becomes null, so onPostExecute reports failure even though
                        // share was already assigned. The picture is fetched only when no file
                        // exists at genPicPath, so a file saved by an earlier share is reused.
                        m = null;
                    }
                }
            }

            return m;
        }

        @Override
        protected void onPostExecute( GetNewShareMessage m )
        {
            cancelProgressDialog();
            // On failure, the toast is shown, share is cleared and the activity closes, whether or
            // not a platform code is set.
            if ( m != null && m.getStatus() == 1 )
                directShare();
            else
            {
                CustomToast.makeText( context, "获取分享内容失败，请稍后再试！",
                    Toast.LENGTH_SHORT ).show();
                share = null;
                finish();
            }
        }
    }

    /**
     * Builds share content locally from the news extra, using the server reply only for the link
     * base. Like GetShareTask, it opens the progress dialog in its constructor and closes it in
     * onPostExecute.
     */
    private class localInitShare extends AsyncTask<Void, Void, SVO>
    {
        public localInitShare()
        {
            setProgressDialog( "分享", "获取内容", true );
        }

        @Override
        protected SVO doInBackground( Void... voids )
        {
            if ( news == null )
            {
                return null;
            }

            GetNewShareMessage m = GetNewShareMessage.getMessage( ConnectionService
                .myInfo().getPengNum() + "", informationType );

            // If the reply is missing or its status is not 1, nothing is built and share is
            // returned unchanged. That value is null unless an earlier load succeeded.
            if ( m != null && m.getStatus() == 1 )
            {
                String mLinks;
                // Fallback picture URL for news entries that carry no pictures.
                String imgUrl = "http://share.example/public/share/logo.jpg";

                if ( informationType.equals( "dynamic" ) )
                {
                    // For "dynamic", the server link is a base to which a share path with %uid%
                    // and %dynamic_id% placeholders is appended. Callers start this task only for
                    // "dynamic", so the else branch keeps the server link as it is.
                    mLinks = (new StringBuilder( m.getLinks() ) )
                        .append( "/share?type=dynamic&uid=%uid%&dynamic_id=%dynamic_id%&v=new" )
                        .toString();
                }
                else
                {
                    mLinks = m.getLinks();
                }

                share = new SVO();
                share.setId( news.getNewsId() );
                share.setTitle( "分享了一个链接" );

                // The first picture of the news entry is used when there is one; otherwise the
                // fallback URL is used.
                if ( news.getPicUriList().size() != 0 )
                    share.setPicUrl( news.getPicUriList().get( 0 ).getPicUrl() );
                else
                    share.setPicUrl( imgUrl );

                // News type 0x00000002 gets a fixed description instead of its content text; every
                // other type uses getNewsContent.
                if ( news != null && news.getNewsType() == 0x00000002 )
                    share.setDesc( "语音动态" );
                else
                    share.setDesc( news.getNewsContent() );
                // Example: base "B", news name N and id 42 give
                // "B/share?type=dynamic&uid=N&dynamic_id=42&v=new". Unlike GetShareTask, the uid
                // here comes from news.getName().
                share.setUrl( mLinks.replace( "%uid%", news.getName() + "" )
                    .replace( "%dynamic_id%", news.getNewsId() ) );

                // 检查图片
                if ( !( new File( share.genPicPath() ) ).exists() )
                {
                    // 下载图片
                    if ( HttpDownloader.downLoadFile( share.getPicUrl(),
                        share.genPicPath() ) != 0 )
                    {// 下载图片失败,终止操作
                        // A failed picture download returns null even though share already holds
                        // the built content, so onPostExecute only shows the failure toast.
                        return null;
                    }
                }
            }

            return share;
        }

        @Override
        protected void onPostExecute( SVO m )
        {
            cancelProgressDialog();
            // Unlike GetShareTask, a failure here keeps the activity open and does not clear
            // share.
            if ( m == null )
            {
                CustomToast.makeText( context, "获取分享内容失败", Toast.LENGTH_SHORT ).show();
            }
            else
                directShare();
        }
    }
}
