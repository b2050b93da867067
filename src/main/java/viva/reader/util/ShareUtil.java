/*
 * Builds a ShareModel from either a topic item or an article and shows it in a ShareMenuFragment
 * through the activity's support fragment manager. Both overloads copy the title, image and
 * description. A null title becomes "", and a description is dropped when it is empty or the text
 * "null". Each overload then appends share=true, the installed version, the type and action=101 as
 * query parameters to form the share link.
 */
package viva.reader.util;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import viva.reader.activity.ArticleActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.bean.Article;

public class ShareUtil {
    public static void intentToShare(TopicItem topicItem,FragmentActivity mbtn){
        int type1 = topicItem.getStypeid();
       
        ShareModel shareModel = new ShareModel(1);

        // The trimmed topic URL serves as the share id, so a null URL throws here.
        shareModel.setId(topicItem.getUrl().trim());
        shareModel.setType(String.valueOf(type1));
        if (topicItem.getTitle()==null) {
          shareModel.title =  "";
        }else {
            shareModel.title =  topicItem.getTitle();
        }
        shareModel.imageUrl=topicItem.getImg();
        if (!TextUtils.isEmpty(topicItem.getDesc())&&!topicItem.getDesc().equals("null")) {//空指针
            // For topic type 18 the description is never set, even when one exists.
            if (type1!=18) {
                shareModel.setContent(topicItem.getDesc());     
            }

        }
        // Unlike the article overload, no "?" is added here, so the parameters are appended to the
        // file URL as it stands.
        shareModel.link=topicItem.getFileurl()+"&share=true&installversion="+VivaApplication.sVersion+"&type="+type1+"&action=101";
        shareModel.picPath="";
        // The topic's block id and URL go to the menu. The article overload passes "" and the
        // article id in these places.
        ShareMenuFragment shareMenuFragment=ShareMenuFragment.newInstance(shareModel, ArticleActivity.TAG, false,topicItem.getBlockid(),topicItem.getUrl());
        shareMenuFragment.show(mbtn.getSupportFragmentManager());
    }
    public static void intentToShare(Article item,FragmentActivity mbtn){
        int type1;
        type1=item.getType();
       
        ShareModel shareModel = new ShareModel(1);

        shareModel.setId(item.getId());
        shareModel.setType(String.valueOf(type1));
        if (item.getTitle()==null) {
          shareModel.title =  "";
        }else {
            shareModel.title =  item.getTitle();
        }
        shareModel.imageUrl=item.getImg();
        if (!TextUtils.isEmpty(item.getDesc())&&!item.getDesc().equals("null")) {//空指针
                shareModel.setContent(item.getDesc());     
            
        }
       
        // This changes the article itself. Its URL keeps the added "?", so "page" becomes "page?"
        // and the link reads "page?&share=true&…".
        if (!item.getUrl().contains("?")) {
            item.setUrl(item.getUrl()+"?");
        }
        shareModel.link=item.getUrl()+"&share=true&installversion="+VivaApplication.sVersion+"&type="+type1+"&action=101";
        shareModel.picPath="";
        ShareMenuFragment shareMenuFragment=ShareMenuFragment.newInstance(shareModel, ArticleActivity.TAG, false,"",item.getId());
        shareMenuFragment.show(mbtn.getSupportFragmentManager());
    }
}
