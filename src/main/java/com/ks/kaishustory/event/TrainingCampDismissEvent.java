package com.ks.kaishustory.event;

/**
 * 功能描述:离开训练营详情页事件
 */

public class TrainingCampDismissEvent {
}
