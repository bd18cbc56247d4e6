/*
 * Lets the user write a question about a scanned exercise, a knowledge point, a book or an
 * existing answer, optionally with one picture, and submit it. findViews reads the mode from
 * intent extras, loadData fills the quote and hint, and the header's submit button runs
 * submitQuestion. submitQuestion first uploads any pending picture through FaqPictureUrlTask and
 * then calls sendQuestion to build a ScanFaqRequest. The request reports back through
 * resultListener, which closes the screen on success. Pictures come from the camera or the
 * gallery, pass through CropAct, and are read back from AvatarCache under this class's name.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.CropAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.app.util.PhotoPickDialog;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.network.FaqPictureUrlTask;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.ScanFaqRequest;
import com.obdera.chinaacc.assistant.search.view.SubBookPopupWindow;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;

public class ScanFaqAskActivity extends AppBaseActivity
{

    private TextView titleView;

    private ImageView leftButton;

    private TextView rightButton;

    private EditText contentEdit;

    private TextView quoteText;

    private TextView typeText;

    private TextView insertPicButton;

    private ImageView picView;

    private ImageView deletePicButton;

    private RelativeLayout changeBookLayout;

    private TextView selectedBookText;

    private ImageView openCloseIcon;

    private ScanPoint scanPoint;

    private ScanQuestion scanQuestion;

    private ScanResult scanResult;

    /**
     * Holds the content that is sent. It is replaced by the caller's ScanFaq for re-asks and for
     * types 3 and 4, and otherwise stays a fresh empty one.
     */
    private ScanFaq scanFaq;

    /**
     * "0" marks a first question; any other value is treated as a re-ask.
     */
    private String askType;

    /**
     * Selects the branch taken in findViews, setupHint and sendQuestion.
     */
    private String faqType;

    /**
     * Only consulted for a faqType "3" first question, where it turns on the book picker row.
     */
    private boolean canChangeBook;

    /**
     * When true, loadData shows a picture already held in AvatarCache before the user picks one.
     */
    private boolean fromScanPhoto;

    /**
     * Starts as the study profile book and is replaced when the picker returns a different book.
     * It is passed to every ScanFaqRequest except type "4".
     */
    private Book currentBook;

    private SubBookPopupWindow bookPopup;

    private Bitmap previewBitmap;

    /**
     * Both bitmaps end up pointing at the same cropped image read in showCroppedPhoto.
     */
    private Bitmap pickedBitmap;

    /**
     * Rebuilt on each send, so every request carries the current text and book.
     */
    ScanFaqRequest faqTask;

    LoadingDialog progressDialog;

    PhotoPickDialog pickDialog;

    /**
     * Receives the outcome of ScanFaqRequest: msg.what 0 means sent, 1 or -2 a network failure,
     * and other codes are ignored.
     */
    private ResultCallback resultListener = new ResultCallback()
    {

        @Override
        public void onResult(Message msg)
        {
            switch (msg.what)
            {
                case 0: // 发送成功
                    dismissSendingDialog();
                    // Clears the uploaded picture URL so it is not attached to a later question.
                    imageUrl = null;
                    hideKeyboard(contentEdit);
                    // Returns result code 200 to the caller to mark success.
                    setResult(200);
                    Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    // 延迟500ms再次关闭页面
                    new Handler().postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            finish();
                        }
                    }, 500);
                    break;
                case -2:
                case 1: // 网络异常
                    // Only the dialog is closed, and the text stays. After a picture upload,
                    // imageUrl is kept and hasUploadedPhoto is already false, so a retry resends
                    // with the same URL without uploading again.
                    dismissSendingDialog();
                    Toast.makeText(context, "网络异常 提交失败 请稍后重试 ", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.activity_scan_ask);
    }

    @Override
    protected void findViews()
    {
        super.findViews();

        // Any exception here is printed and closes the screen. This includes a
        // NullPointerException from an absent extras bundle or a null faqType.
        try
        {
            currentBook = modelApp.getStudyProfile();
            Bundle bundle = getIntent().getExtras();
            canChangeBook = bundle.getBoolean("isCanChangeBook", false);
            fromScanPhoto = bundle.getBoolean("isFromScanResultPhoto", false);
            askType = bundle.getString("askOrAgainAsk");
            faqType = bundle.getString("faqType");
            scanResult = (ScanResult) bundle.getSerializable("scanResult");
            // The empty default survives only for first questions of types 1 and 2; the other
            // branches swap in the ScanFaq passed by the caller.
            scanFaq = new ScanFaq();
            // faqType 1 题目 2 知识点 3 书籍 4 问答

            if (faqType.equals("1"))
            {
                if (askType.equals("0")) // 最初提问
                {
                    scanQuestion = (ScanQuestion) bundle
                            .getSerializable("scanQuestion");
                } else
                // 再次提问
                {
                    scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
                    scanQuestion = (ScanQuestion) bundle
                            .getSerializable("scanQuestion");
                }

            } else if (faqType.equals("2"))
            {
                if (askType.equals("0")) // 最初提问
                {
                    scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
                } else
                // 再次提问
                {
                    scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
                    scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
                }
            } else if (faqType.equals("3"))
            {
                scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
                // Book switching is offered only for a first question with isCanChangeBook set.
                // Otherwise changeBookLayout stays null and its click listener is never attached,
                // so showBookPicker cannot be reached.
                if (askType.equals("0") && canChangeBook) // 最初提问
                {
                    // 初始化布局
                    changeBookLayout = (RelativeLayout) findViewById(R.id.ask_change_book);
                    changeBookLayout.setVisibility(View.VISIBLE);
                    selectedBookText = (TextView) findViewById(R.id.ask_selected_book);
                    openCloseIcon = (ImageView) findViewById(R.id.ask_open_close);
                    openCloseIcon.setImageResource(R.drawable.down);
                    selectedBookText.setText(currentBook.getBookName());
                    // The tag keeps the chosen book id beside the displayed name.
                    selectedBookText.setTag(currentBook.getBookId());
                    changeBookLayout.setOnClickListener(this);
                }
            } else if (faqType.equals("4"))
            {
                scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void initViews()
    {

        titleView = (TextView) findViewById(R.id.tv_head_title);
        leftButton = (ImageView) findViewById(R.id.iv_head_left);
        rightButton = (TextView) findViewById(R.id.tv_head_right);

        setupTitleBar();

        contentEdit = (EditText) findViewById(R.id.ask_content);
        quoteText = (TextView) findViewById(R.id.faq_quote);
        typeText = (TextView) findViewById(R.id.faq_type);
        insertPicButton = (TextView) findViewById(R.id.insert_pic);
        picView = (ImageView) findViewById(R.id.ask_pic);
        deletePicButton = (ImageView) findViewById(R.id.delete_pic);

        // The picture buttons and the header buttons all route to onClick below.
        insertPicButton.setOnClickListener(this);
        deletePicButton.setOnClickListener(this);

    }

    /**
     * Fills the quoted text, type label and hint for the current faqType; type 1 needs
     * scanQuestion and type 2 needs scanPoint, both set in findViews.
     */
    private void setupHint()
    {
        contentEdit.setHintTextColor(getResources().getColor(
                R.color.line_gray_color));
        if (faqType.equals("1"))
        {
            quoteText.setText(Html.fromHtml(scanQuestion.getContent()));
            typeText.setText("@针对题目");
            contentEdit.setHint(R.string.scan_faq_ask_hint_question);
        } else if (faqType.equals("2"))
        {
            quoteText.setText(Html.fromHtml(scanPoint.getPointName()));
            typeText.setText("@针对知识点");
            contentEdit.setHint(R.string.scan_faq_ask_hint_point);
        } else if (faqType.equals("3"))
        {
            typeText.setText("@针对教材书籍");
            // Type 3 quotes the book name from the passed ScanFaq; choosing another book in the
            // picker later overwrites this text.
            quoteText.setText(scanFaq.getBookName());
            contentEdit.setHint(R.string.scan_faq_ask_hint_point);
        } else if (faqType.equals("4"))
        {
            typeText.setText("@针对问答");
            quoteText.setVisibility(View.GONE);
            contentEdit.setHint("请输入您追问的内容，网校老师将为您快速答疑");
        }
    }

    @Override
    protected void initListeners()
    {

    }

    @Override
    protected void loadData()
    {
        // Needs faqType and the matching scanQuestion or scanPoint from findViews.
        setupHint();

        if (fromScanPhoto)
        {
            // Null is enough because showCroppedPhoto reads the image from AvatarCache, not from
            // the intent.
            showCroppedPhoto(null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forces the soft keyboard onto the question field every time the screen returns,
        // including after the camera, gallery or crop screens.
        showKeyboard(contentEdit);
    }

    @Override
    protected void release()
    {

    }

    private void setupTitleBar()
    {
        titleView.setText("提问内容");

        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);
        ViewUtils.expandTouchArea(leftButton, 10, 10, 10, 10);

        rightButton.setText("提交");
        rightButton.setTextColor(getResources().getColor(
                R.color.text_blue_press_color));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.ask_change_book:
                showBookPicker();
                break;
            case R.id.insert_pic:
                showPickDialog();
                break;

            case R.id.delete_pic:
                // Resets the picture area to its empty state. Clearing hasUploadedPhoto makes
                // submitQuestion skip the upload.
                insertPicButton.setVisibility(View.VISIBLE);
                picView.setImageBitmap(null);
                picView.setVisibility(View.GONE);
                deletePicButton.setVisibility(View.GONE);
                AvatarCache.getInstance().remove(PageExtra.getUid(), context);
                hasUploadedPhoto = false;
                break;
            case R.id.iv_head_left:
                // 关闭
                hideKeyboard(contentEdit);
                finish();
                break;
            case R.id.tv_head_right:
                // Empty text blocks sending even when a picture is attached.
                if (StringUtils.isEmpty(contentEdit.getText()
                        .toString()))
                {
                    Toast.makeText(context, "请输入提问内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fast double-click guard keeps a second quick tap from starting another
                // upload or request.
                if (!ViewUtils.isFastDoubleClick())
                {
                    showSendingDialog();
                    // Resetting the flag lets the next upload success callback send exactly once
                    // for this tap.
                    uploading = false;
                    submitQuestion();
                }
                break;
            // The cancel, take_photo and take_img ids belong to PhotoPickDialog's views, which
            // showPickDialog points at this method.
            case R.id.cancel: // 关闭dialog
                dismissPickDialog();
                break;
            case R.id.take_photo: // 调用相机
                takePhoto();
                break;
            case R.id.take_img: // 从相册中选择
                pickFromGallery();
                break;
            default:
                break;
        }
    }

    private void showBookPicker()
    {


        // The popup starts at the current book id. Its listener changes state only for a non-null
        // book that differs from currentBook, and it mirrors the name into both the selector row
        // and the quote.
        bookPopup = new SubBookPopupWindow(this, currentBook.getBookId(),
                new SubBookPopupWindow.SubBookSelectListener()
                {

                    @Override
                    public void onSubBookSelected(Book book)
                    {
                        if (null != book
                                && !currentBook.equals((book)))
                        {
                            currentBook = book;
                            selectedBookText.setText(currentBook
                                    .getBookName());
                            selectedBookText.setTag(currentBook.getBookId());
                            quoteText.setText(currentBook.getBookName());
                        }
                    }
                });
        bookPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // Restores the down arrow whenever the popup closes, whether by selection, an
                // outside touch or back.
                openCloseIcon.setImageResource(R.drawable.down);
            }
        });
        bookPopup.setOutsideTouchable(true);
        bookPopup.setFocusable(true);
        bookPopup.showAsDropDown(changeBookLayout, 0, 0);
        // The animation style is set after showAsDropDown, and update() applies it to the popup
        // that is already showing.
        bookPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        bookPopup.update();
        // The arrow points up while the list is open, and the keyboard is hidden at the same time.
        openCloseIcon.setImageResource(R.drawable.up);
        hideKeyboard(contentEdit);
    }

    private void sendQuestion()
    {
        // 网络监测
        if (NetworkUtils.isConnected(context))
        {
            // The text must be written into scanFaq before the request is built, because the
            // request receives that object.
            attachTextWithImage();
            // For types 1 to 3 the boolean argument is false for a first question (askType "0")
            // and true for a re-ask. Type 1 sends scanQuestion, type 2 sends scanPoint, and type 3
            // sends neither.
            if (faqType.equals("1"))
            {
                if (askType.equals("0"))
                    faqTask = new ScanFaqRequest(this, scanFaq, faqType,
                            scanQuestion, null, false, resultListener, currentBook);
                else
                    faqTask = new ScanFaqRequest(context, scanFaq, faqType,
                            scanQuestion, null, true, resultListener, currentBook);
            } else if (faqType.equals("2"))
            {
                if (askType.equals("0")) // 最初提问
                    faqTask = new ScanFaqRequest(this, scanFaq, faqType, null,
                            scanPoint, false, resultListener, currentBook);
                else
                    // 再次提问
                    faqTask = new ScanFaqRequest(context, scanFaq, faqType, null,
                            scanPoint, true, resultListener, currentBook);
            } else if (faqType.equals("3"))
            {
                if (askType.equals("0")) // 最初提问
                    faqTask = new ScanFaqRequest(this, scanFaq, faqType, null,
                            null, false, resultListener, currentBook);
                else
                    faqTask = new ScanFaqRequest(this, scanFaq, faqType, null,
                            null, true, resultListener, currentBook);
            } else if (faqType.equals("4"))
            {
                // Type 4 is always sent as a re-ask and without a book.
                faqTask = new ScanFaqRequest(this, scanFaq, faqType, null, null,
                        true, resultListener, null);
            }
            faqTask.uploadFaq();
        } else
        {
            // No callback will arrive when offline, so the dialog opened by the submit tap is
            // closed here.
            dismissSendingDialog();
            ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
                    R.string.please_online_fault);
        }
    }

    private void attachTextWithImage()
    {
        if (StringUtils.isEmpty(imageUrl))
        {
            scanFaq.setContent(contentEdit.getText().toString());
        } else
        {
            // Example: text "why?" with imageUrl u yields "why?<img src=\"u\"/>", so the picture
            // travels as an HTML img tag after the text.
            String html = contentEdit.getText().toString()
                    + "<img src=\"" + imageUrl + "\"/>";
            scanFaq.setContent(html);
        }
    }

    private void showSendingDialog()
    {
        // Created once and reused for later submissions.
        if (progressDialog == null)
        {
            progressDialog = new LoadingDialog(this, R.string.sending,
                    android.R.style.Theme_Translucent_NoTitleBar);
        }
        progressDialog.show();
    }

    private void dismissSendingDialog()
    {
        // Does nothing when the dialog was never created.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void showPickDialog()
    {

        // Created once. The three click listeners are set again on every show, directing the
        // dialog's views to this activity's onClick.
        if (pickDialog == null)
        {
            pickDialog = new PhotoPickDialog(context, R.style.takePhotoDialog);
        }
        pickDialog.show();
        pickDialog.takePhotoView.setOnClickListener(this);
        pickDialog.takeImgView.setOnClickListener(this);
        pickDialog.cancelView.setOnClickListener(this);
    }

    /**
     * Temporary camera output. It is kept as a field so both takePhoto and the crop result can
     * delete it.
     */
    File photoFile = null;

    private void takePhoto()
    {
        // 每次照相前先删除上次的临时照片
        if (photoFile != null && photoFile.exists())
        {
            ViewUtils.deleteFile(photoFile.getAbsolutePath());
        }

        // The name is the user id plus ".jpg" in the image loader's cache directory, so every
        // capture reuses the same path.
        photoFile = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context),
                PageExtra.getUid() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照照片保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // Request code 0 is matched in onActivityResult, which hands the captured file to CropAct.
        startActivityForResult(intent, 0);
        dismissPickDialog();
    }

    private void pickFromGallery()
    {
        // 调用图库
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 指定游标所要读取的数据源
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // Request code 1: onActivityResult forwards the picked image URI to CropAct.
        startActivityForResult(intent, 1);
        dismissPickDialog();
    }

    private void dismissPickDialog()
    {
        if (pickDialog != null && pickDialog.isShowing())
        {
            pickDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Camera (0) and gallery (1) results each start CropAct with request code 8. Code 8
        // deletes the camera file and shows the cropped picture.
        switch (requestCode)
        {
            case 0:
                // When no file exists at photoFile, the method returns early and the super call
                // below is skipped.
                if (photoFile != null && photoFile.exists())
                {
                    Intent cropIntnet = new Intent(context, CropAct.class);
                    cropIntnet.putExtra("path", photoFile.getAbsolutePath());
                    cropIntnet.putExtra("type", "camera");
                    // showCroppedPhoto later reads the cropped image from AvatarCache under this
                    // class's name key.
                    cropIntnet.putExtra("from", ScanFaqAskActivity.class);
                    startActivityForResult(cropIntnet, 8);
                } else
                {
                    return;
                }
                break;

            case 1:
                if (data != null)
                {
                    Intent cropIntnet = new Intent(context, CropAct.class);
                    cropIntnet.setData(data.getData());
                    cropIntnet.putExtra("type", "local");
                    cropIntnet.putExtra("from", ScanFaqAskActivity.class);
                    startActivityForResult(cropIntnet, 8);
                }
                break;
            case 8:
                if (photoFile != null && photoFile.exists())
                {
                    // The temporary camera photo is deleted once the crop screen returns.
                    ViewUtils.deleteFile(photoFile.getAbsolutePath());
                }

                // A null intent from the crop screen leaves the picture area unchanged.
                if (data != null)
                {
                    showCroppedPhoto(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCroppedPhoto(Intent data)
    {

        // The data argument is not used; the image comes from AvatarCache.
        pickedBitmap = AvatarCache.getInstance().getBitmap(
                ScanFaqAskActivity.class.toString(), context);
        previewBitmap = pickedBitmap;
        picView.setImageBitmap(previewBitmap);
        // Marks a picture as pending upload, which sends submitQuestion down the upload path.
        hasUploadedPhoto = true;

        insertPicButton.setVisibility(View.GONE);
        picView.setVisibility(View.VISIBLE);
        deletePicButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stays empty until an upload succeeds; attachTextWithImage adds an img tag only when it is
     * non-empty.
     */
    private String imageUrl = "";

    /**
     * True from the moment a cropped picture is shown until it is uploaded or deleted.
     */
    boolean hasUploadedPhoto = false;

    /**
     * Guards onSuccess so one submit tap triggers at most one sendQuestion.
     */
    boolean uploading = false;

    /**
     * 有图片时先上传图片获取URL，再提交提问。
     */
    private void submitQuestion()
    {
        // Without a pending picture the question goes straight to sendQuestion, which does its own
        // connectivity check.
        if (!hasUploadedPhoto)
        {
            sendQuestion();
        } else if (NetworkUtils.isConnected(context))
        {
            // Uploads the cached cropped file by its path; the returned URL becomes part of the
            // question text.
            String path = AvatarCache.getInstance()
                    .getCacheFile(ScanFaqAskActivity.class.toString(), context).toString();

            new FaqPictureUrlTask(
                    new FaqPictureUrlTask.PictureUrlCallback()
                    {

                        @Override
                        public void onSuccess(String url)
                        {
                            if (!uploading)
                            {
                                uploading = true;
                                Logger.info("scanFaqAsk", url);
                                // Keeps the URL and clears the cached picture and the pending
                                // flag, so a retry after a failed send reuses the URL instead of
                                // uploading again.
                                imageUrl = url;
                                AvatarCache.getInstance().remove(ScanFaqAskActivity.class.toString(), context);
                                hasUploadedPhoto = false;
                                sendQuestion();
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            // The picture stays cached and pending, so the next submit uploads it
                            // again.
                            dismissSendingDialog();
                            com.obdera.lib.widget.ToastUtil.show(context, "图片上传失败, 请重新上传");
                        }
                    }).execute(path);
        } else
        {
            dismissSendingDialog();
            com.obdera.lib.widget.ToastUtil.show(context, "当前网络不可用 请检查您的网络连接");
        }
    }

    public void onBackPressed()
    {
        // Back first closes an open book popup and keeps the screen. Only a later press hides the
        // keyboard and leaves.
        if (bookPopup != null && bookPopup.isShowing())
        {
            bookPopup.dismiss();
        } else
        {
            hideKeyboard(contentEdit);
            super.onBackPressed();
        }
    }
}
