package com.zenlerex.presenters;

import android.os.Environment;

import com.zenlerex.config.WebConfig;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.utils.LocalStorageHelper;

import java.io.File;

public class ItemPresenter {
    private final Item item;

    private ItemPresenter(Item item) {
        this.item = item;
    }

    public static ItemPresenter of(Item item) {
        return new ItemPresenter(item);
    }

    /**
     * The item's title, led by its post's title when withPostTitle is set, then the item's web
     * link on its own line.
     */
    public String shareText(boolean withPostTitle) {
        String title = withPostTitle
                ? item.getPost().getTitle() + " - " + item.getTitle()
                : item.getTitle();
        String link = String.format(WebConfig.ITEM_TEMPLATE, WebConfig.APP_MAP.get("tamil"),
                item.getPost().getPostid(), item.getItemid(), Helper.slug(item.getTitle()));
        return title + "\n" + link;
    }

    /**
     * Where a download lands, as the user finds it: the Music folder and the item's path in it.
     */
    public String formattedDownloadPath() {
        return Environment.DIRECTORY_MUSIC + File.separator + LocalStorageHelper.downloadPath(item);
    }
}
