package com.lanvanix.alock.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.activities.StartActivityOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void scratch() {
        AppHost.install("com.example.chat", "Chat");
        AppHost.grantUsageAccess();
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle(500);
        AppHost.launch(StartActivityOld.class, new Intent(AppHost.app(), StartActivityOld.class));
        Activity main = AppHost.follow();
        System.out.println("MAIN " + main);
        AppHost.settle(1500);
        AppHost.service();
        AppHost.settle(500);
        android.widget.ListView list = (android.widget.ListView) main.findViewById(com.lanvanix.alock.R.id.main_list);
        System.out.println("LIST " + list + " count=" + (list == null ? -1 : list.getCount()) + " children=" + (list==null?-1:list.getChildCount()));
        if (list != null) for (int i = 0; i < list.getAdapter().getCount(); i++) { Object o = list.getAdapter().getItem(i); System.out.println("ROW " + i + " " + (o instanceof com.lanvanix.alock.model.bean.LockerGroup ? "G " + ((com.lanvanix.alock.model.bean.LockerGroup) o).getGroupTitle() + " size=" + ((com.lanvanix.alock.model.bean.LockerGroup) o).getSize() : o instanceof com.lanvanix.alock.model.bean.LockerItem ? ((com.lanvanix.alock.model.bean.LockerItem) o).componentName + " " + ((com.lanvanix.alock.model.bean.LockerItem) o).getTitle() + " " + ((com.lanvanix.alock.model.bean.LockerItem) o).isChecked : o)); }

    }
}
