// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat), written for this app.
// The chat options object; the app only reads it from EMChatManager and sets it
// back, so it carries no settings here.
package com.easemob.chat;

public class EMChatOptions {
}
