package com.ks.kaishustory.router;

/**
 * 路由地址 (KaishuRouterHelper.navigation 用，后面可以带 ?参数)。
 */
public class RouterConstants {

    /** 课程文稿详情：id 课程 id，isTrainingCamp 1 为训练营课程 */
    public static final String ARTICLE_DETAIL = "/course/article_detail";

    /** 给课程写作业/留言：campId、lessonId、productId */
    public static final String ADD_COMMENT = "/camp/add_comment";
}
