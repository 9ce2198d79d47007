package com.pribevel.wechatrestore.ui.adapters;

/**
 * The player of the voice lists (VoiceListAdapter); it plays as the chat's player does.
 */
public class Mp3Palyer2 extends Mp3Palyer {
}
