package me.elrania.app.im.activity;



public class MessageChatActivity extends DTActivity {
}
