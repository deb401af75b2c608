/*
 * Lists the current user's messages as two-line rows. getInstance returns one shared fragment,
 * created through a holder class on first use. onCreateView builds a SimpleAdapter over
 * messageList that maps "content" and "createdAt" to the two text lines, with an empty view for no
 * rows. Each onResume fetches the messages with the stored access token, replaces messageList's
 * contents in place and notifies the adapter.
 */
package com.dorlerio.dorlerio.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MessageApi;
import com.dorlerio.dorlerio.model.user.Token;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息页面: the system notices of MessageApi, reloaded each time the tab comes to the front.
 */
public class MessageFragment extends Fragment {

    /**
     * Every caller gets the same fragment object, so its list and adapter persist across uses.
     */
    public static MessageFragment getInstance() {
        return MessageFragmentHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on its first access, so the instance is created on the
     * first getInstance call.
     */
    private static class MessageFragmentHolder {
        private static final MessageFragment INSTANCE = new MessageFragment();
    }

    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    private ArrayList<Map<String, String>> messageList = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.fragment_message_list);
        listView.setEmptyView(rootView.findViewById(R.id.fragment_message_empty));
        // The key order matches the id order: "content" goes to text1 and "createdAt" goes to
        // text2.
        adapter = new SimpleAdapter(getActivity(), messageList, android.R.layout.simple_list_item_2,
                new String[]{"content", "createdAt"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the adapter exists; returning to the tab fetches
        // again each time.
        MessageApi.getMessageList(getActivity(), Token.getLocalAccessToken(getActivity()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The list is cleared only on success, so a failed fetch leaves the last list on
                // screen.
                messageList.clear();
                for (int i = 0; i < response.length(); i++) {
                    Map<String, String> message = new HashMap<>();
                    // optString yields an empty string when a key is missing, so such a row shows
                    // a blank line instead of failing.
                    message.put("content", response.optJSONObject(i).optString("content"));
                    message.put("createdAt", response.optJSONObject(i).optString("createdAt"));
                    messageList.add(message);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The reply can arrive after the fragment has left its activity; the toast is
                // shown only while it is still added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "获取消息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
