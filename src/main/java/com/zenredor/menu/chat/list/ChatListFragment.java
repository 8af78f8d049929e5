package com.zenredor.menu.chat.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.ChatSearchEvent;
import com.zenredor.eventbus.ConnectionToUserChangedEvent;
import com.zenredor.menu.MenuFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.ChatItem;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatListFragment extends BasePagerFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static ChatListFragment instance;
    private String TAG = ChatListFragment.class.getSimpleName();

    public static ChatListFragment getInstance() {
        if (instance == null) {
            instance = new ChatListFragment();
        }
        return instance;
    }

    // UI Elements
    private SwipeRefreshLayout srl;
    private TextView mEmptyChatsTv;
    private LinearLayout mEmptyChatsLl;
    @Bind(R.id.fragment_chat_list_rv) RecyclerView fragmentChatListRv;
    @Bind(R.id.fragment_chat_list_pb) ProgressBar fragmentChatListPb;
    @Bind(R.id.fragment_near_by_rv) RecyclerView fragmentNearByRv;
    @Bind(R.id.toolbar_title) TextView toolbarTitle;
    @Bind(R.id.search_clear_button) ImageButton clearSearchButton;
    private EditText mSearchEt;

    // Vars
    private ChatListAdapter chatListAdapter;
    private LinearLayoutManager layoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    private int searchPage = 1;
    private Integer page = 1;
    private String searchText = "";

    private boolean isLoading = false;
    private boolean listEmpty = false;

    // Override Methods


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_chat_list;
    }

    @Override
    public void initResources(View v) {
        ButterKnife.bind(this, v);

        layoutManager = new LinearLayoutManager(getActivity());
        fragmentChatListRv.setLayoutManager(layoutManager);

        chatListAdapter = new ChatListAdapter(App.data.getChatItems(), new ChatListAdapter.OnChatItemListListener() {
            @Override
            public void onChatItemPressed(int position) {
                // The position is the adapter's: the chat list or the search results.
                App.getInstance().getUser_2().setUnreadMessagesCount(App.getInstance().getUser_2().getUnreadMessagesCount() - chatListAdapter.getItem(position).getNewMessagesCount());
                if (App.getInstance().getUser_2().getUnreadMessagesCount() == 0) {
                    MenuFragment.toggleUnreadIndicator(false);
                }
                chatListAdapter.getItem(position).setLastMessageIsRead(0);
                chatListAdapter.getItem(position).setNewMessagesCount(0);

                getMainFragmentActivity().showChatDialog(chatListAdapter.getItem(position), false);
                chatListAdapter.notifyDataSetChanged();
            }
        });

        fragmentChatListRv.setAdapter(chatListAdapter);

        fragmentChatListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // One page at a time, until a page comes back empty.
                        if (!listEmpty && !isLoading) {
                            fragmentChatListPb.setVisibility(View.VISIBLE);
                            page++;
                            searchPage++;

                            if (mSearchEt.getText().length() == 0) {
                                getData();
                            } else {
                                getSearchData();
                            }
                        }
                    }
                }
            }
        });

        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryLight,
                R.color.theme_yellow
        );

        mEmptyChatsLl = (LinearLayout) v.findViewById(R.id.chats_empty_view);
        mEmptyChatsTv = (TextView) v.findViewById(R.id.chats_empty_view_tv);

        mSearchEt = (EditText) v.findViewById(R.id.chat_list_search_et);
        mSearchEt.setHint(App.data.getTranslation().chatListSearchHint);
        mEmptyChatsTv.setText(App.data.getTranslation().emptyChatListDescription);
        toolbarTitle.setText(App.data.getTranslation().conversationTitle);

        FontContainer.setFont(App.latoRegular, mEmptyChatsTv);
        FontContainer.setFont(App.latoBold, toolbarTitle);

        mSearchEt.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();
            private final long DELAY = 400; // milliseconds

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchPage = 1;
                clearSearchButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.toString().trim().length() == 0) {
                    page = 1;
                    getData();
                } else {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    searchText = s.toString().trim();
                                    searchPage = 1;
                                    getSearchData();
                                }
                            },
                            DELAY
                    );
                }
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "actionId: "+actionId);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = mSearchEt.getText().toString().trim();
                    searchPage = 1;
                    getSearchData();
                    return true;
                }
                return false;
            }

        });
    }

    @OnClick(R.id.search_clear_button) public void clearSearch(View v){
        mSearchEt.getText().clear();
    }

    @Override
    public void setFragment() {
        page = 1;
        searchPage = 1;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUpdateChatsReceiver,
                new IntentFilter("UPDATE_CHAT_LIST")
        );

        getData();
    }

    // Custom Methods

    public void getData() {

        if (isLoading) {
            srl.setRefreshing(false);
            return;
        }

        isLoading = true;

        if (srl != null) {
            srl.setRefreshing(true);
        }

        RetrofitApi.getInstance().getApiInterface().getChatList(page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<ChatItem>>() {
                    @Override
                    public void onCompleted() {
                        if (srl != null && fragmentChatListPb != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    srl.setRefreshing(false);
                                    fragmentChatListPb.setVisibility(View.GONE);
                                }
                            });
                        }

                        isLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));

                        isLoading = false;
                        if (srl != null && fragmentChatListPb != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    srl.setRefreshing(false);
                                    fragmentChatListPb.setVisibility(View.GONE);
                                }
                            });
                        }

                        if (App.data.getChatItems().size() == 0 || mEmptyChatsLl == null) {
                            mEmptyChatsLl.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyChatsLl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(BaseArrayModel<ChatItem> chatListModel) {
                        if (getActivity() == null) {
                            mEmptyChatsLl.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (page == 1) {
                            App.data.getChatItems().clear();
                        }

                        listEmpty = chatListModel.data.isEmpty();
                        // A later page adds its unread messages to those of the pages before it.
                        int counterMessages = page == 1 ? 0 : App.getInstance().getUser_2().getUnreadMessagesCount();
                        for (ChatItem chatItem : chatListModel.data) {
                            counterMessages += chatItem.getNewMessagesCount();
                        }

                        App.getInstance().getUser_2().setUnreadMessagesCount(counterMessages);

                        if (counterMessages == 0) {
                            MenuFragment.toggleUnreadIndicator(false);
                        } else {
                            MenuFragment.toggleUnreadIndicator(true);
                        }

                        App.data.getChatItems().addAll(chatListModel.data);
                        if (App.data.getChatItems().size() == 0 || mEmptyChatsLl == null) {
                            mEmptyChatsLl.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyChatsLl.setVisibility(View.GONE);
                        }

                        chatListAdapter.setChatItems(App.data.getChatItems());
                        chatListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        searchPage = 1;
        getData();
    }

    @Override
    public void onPageSelected() {
        MenuFragment.toggleUnreadIndicator(false);
        getData();
    }

    private BroadcastReceiver mUpdateChatsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
        }
    };

    @Override
    public void onDestroy() {
        if (mUpdateChatsReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateChatsReceiver);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onChatSearch(ChatSearchEvent chatSearchEvent) {
        searchPage = 1;
        this.searchText = chatSearchEvent.getText();
        getSearchData();
    }

    public void getSearchData() {
        if (isLoading) {
            return;
        }

        isLoading = true;

        RetrofitApi.getInstance().getApiInterface().getChatSearchList(searchText, searchPage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<ChatItem>>() {
                    @Override
                    public void onCompleted() {
                        if (srl != null) {
                            srl.setRefreshing(false);
                        }
                        if (fragmentChatListPb != null) {
                            fragmentChatListPb.setVisibility(View.GONE);
                        }

                        isLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));

                        isLoading = false;
                        if (fragmentChatListPb != null) {
                            fragmentChatListPb.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(BaseArrayModel<ChatItem> chatListModel) {
                        listEmpty = chatListModel.data.isEmpty();
                        // A later page of the results goes below those shown.
                        if (searchPage == 1) {
                            chatListAdapter.setChatItems(chatListModel.data);
                        } else {
                            chatListAdapter.addChatItems(chatListModel.data);
                        }
                        chatListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Subscribe
	public void onUserConnectionsChanged(ConnectionToUserChangedEvent connectionToUserChangedEvent) {
		getData();
	}
}
