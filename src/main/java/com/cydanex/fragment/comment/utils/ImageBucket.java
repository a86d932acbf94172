/*
 * Holds one named group of images: its name, a count and the item list.
 */
package com.cydanex.fragment.comment.utils;

import java.util.List;

public class ImageBucket {  
      public int count = 0;  
      public String bucketName;  
      public List<ImageItem> imageList;  
}
