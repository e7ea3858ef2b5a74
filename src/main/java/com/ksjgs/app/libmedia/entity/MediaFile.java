package com.ksjgs.app.libmedia.entity;

import java.io.Serializable;

/**
 * A picked photo, video or voice file. Only the type here; its members come with the media
 * module.
 */
public class MediaFile implements Serializable {
}
