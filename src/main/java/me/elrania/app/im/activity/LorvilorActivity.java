package me.elrania.app.im.activity;



public class LorvilorActivity extends DTActivity {
}
