package com.baidu.duer.libcore.module.db;

/**
 * Marks a class stored as a database row.
 */
public interface IEntity {
}
