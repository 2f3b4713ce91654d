/*
 * Uploads a local file to an OSS bucket as a multipart upload, either one part at a time or with
 * parts sent in parallel. Both methods start an upload to get an upload id. They read the file
 * through one stream in 10 MB slices, send each slice as a part numbered from 1, and collect the
 * returned ETags in ascending part order. They then complete the upload with that list. The
 * sequential method turns per-part progress into whole-file progress. The parallel one keeps
 * roughly ten parts in flight and waits on a shared lock until every ETag or a failure has
 * arrived.
 */
package com.mimerex.jieyou.utils.aliyun;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartUpload {

    /**
     * Client and target location used by every request in both methods; all four are fixed at
     * construction.
     */
    private OSS oss;
    private String bucketName;
    private String objectKey;
    private String uploadFilePath;
    /**
     * Log tags for the parallel and sequential variants respectively.
     */
    private String asyncLog = "asyncMultipartUpload";
    private String syncLog = "MultipartUpload";

    public MultipartUpload(OSS oss, String bucketName, String objectKey, String uploadFilePath) {
        this.oss = oss;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }


    /**
     * Same sequential upload without a listener: progress is still throttled but forwarded
     * nowhere.
     */
    public void multipartUpload() throws ClientException, ServiceException, IOException {
        multipartUpload(null);
    }

    /**
     * Time of the last forwarded progress event, reset at the start of each sequential upload and
     * updated by every part's progress callback.
     */
    private long callBackTime;

    public void multipartUpload(final OSSProgressCallback<UploadPartRequest> progressCallback)
            throws ClientException, ServiceException, IOException {
        callBackTime = System.currentTimeMillis();
        long startTime = System.currentTimeMillis();
        InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucketName,
                objectKey);
        // The upload id returned here ties every part request and the final complete request to
        // the same upload.
        InitiateMultipartUploadResult initResult = oss.initMultipartUpload(initRequest);
        String uploadId = initResult.getUploadId();

        File partFile = new File(uploadFilePath);

        // A single stream is read front to back, so each slice read in the loop is the next run of
        // bytes and part order matches file order.
        InputStream instream = new FileInputStream(partFile);
        long fileLength = partFile.length();
        int partSize = 10 * 1024 * 1024; // 10MB
        // Ceiling division: a 25 MB file gives 2 full parts plus a remainder, so partCount becomes
        // 3. An empty file gives 0 parts and goes straight to completion with an empty list.
        int partCount = (int) (fileLength / partSize);
        if (fileLength % partSize != 0) {
            partCount++;
        }
        List<PartETag> partETags = new ArrayList<PartETag>();
        for (int i = 0; i < partCount; i++) {
            // The cast to long comes before the multiply so offsets beyond the int range stay
            // exact; for example, i = 300 gives 3,145,728,000.
            long start = (long) partSize * i;
            // Only the last part can be short: for the 25 MB file, i = 2 starts at 20 MB and reads
            // 5 MB.
            long curPartSize = Math.min(partSize, (fileLength - start));
            byte[] partContent = IOUtils.readStreamAsBytesArray(instream, (int) curPartSize);
            UploadPartRequest uploadPartRequest = new UploadPartRequest(bucketName, objectKey, uploadId, i + 1);
            uploadPartRequest.setPartContent(partContent);
            // The part's file offset is captured so the callback can turn bytes sent within the
            // part into bytes sent within the file.
            final long finalStart = start;
            uploadPartRequest.setProgressCallback(new OSSProgressCallback<UploadPartRequest>() {
                @Override
                public void onProgress(UploadPartRequest request, long currentSize, long totalSize) {
                    // Forwards at most about every 500 ms, plus always when a part finishes. Part
                    // 3 of the 25 MB file with 2 MB sent reports 22 MB out of 25 MB.
                    if (System.currentTimeMillis() - 500 > callBackTime || currentSize == totalSize) {
                        callBackTime = System.currentTimeMillis();
                        if (progressCallback != null) {
                            progressCallback.onProgress(request, finalStart + currentSize, fileLength);
                        }
                    }
                }
            });
            UploadPartResult uploadPartResult = oss.uploadPart(uploadPartRequest);
            // Parts are uploaded in order, so the ETag list is already ascending by part number.
            partETags.add(new PartETag(i + 1, uploadPartResult.getETag()));
        }

        CompleteMultipartUploadRequest completeMultipartUploadRequest =
                new CompleteMultipartUploadRequest(bucketName, objectKey, uploadId, partETags);

        CompleteMultipartUploadResult completeMultipartUploadResult = oss.completeMultipartUpload(completeMultipartUploadRequest);

        String log = "multipart upload success!" + "success Location:上传观察,云上的文件地址: " + completeMultipartUploadResult.getLocation();
        Log.i(syncLog, log);
        long endTime = System.currentTimeMillis();
        // Elapsed wall-clock milliseconds for init, all parts and completion together.
        long time = endTime - startTime;
        Log.d(syncLog, "multipartUpload end spend time " + time);

    }

    /**
     * Parts submitted but not yet acknowledged. The caller thread raises it after each submit, and
     * the callbacks lower it under the lock.
     */
    private int asyncTaskCount = 0;
    /**
     * Guards partETags, partFailure and asyncTaskCount inside the callbacks, and is also the
     * monitor the caller waits on with timeouts.
     */
    private Object lock = new Object();
    private String TAG = getClass().getSimpleName();

    /**
     * Parts are uploaded asynchronously, but this call still blocks until every part has reported
     * success. Only then does it complete the upload; a failed part makes it throw instead.
     */
    public void asyncMultipartUpload() throws ClientException, ServiceException, IOException {

        long startTime = System.currentTimeMillis();
        Log.d(asyncLog, "asyncMultipartUpload start");

        InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucketName,
                objectKey);
        InitiateMultipartUploadResult initResult = oss.initMultipartUpload(initRequest);
        final String uploadId = initResult.getUploadId();

        File partFile = new File(uploadFilePath);
        InputStream instream = new FileInputStream(partFile);

        long fileLength = partFile.length();
        int partSize = 10 * 1024 * 1024; // 10MB
        long lastPartSize = fileLength % partSize;
        // Same ceiling count as the sequential method (25 MB gives 3). It is the number of ETags
        // the final wait expects.
        long chucklength = fileLength / partSize;
        if (lastPartSize != 0)
            chucklength++;
        final long finalChucklength = chucklength;
        Log.d(asyncLog, "chucklength : " + chucklength);
        long length = 0;
        final List<PartETag> partETags = new ArrayList<PartETag>();
        // One-element array so the anonymous callback can record an error in a variable it
        // captures.
        final Exception[] partFailure = new Exception[1];
        int currentIndex = 0;
        // Driven by bytes consumed rather than a part counter, but it yields the same slices and
        // part numbers.
        while (length < fileLength) {
            int curPartSize = (int) Math.min(partSize, (fileLength - length));
            byte[] partContent = IOUtils.readStreamAsBytesArray(instream, curPartSize);
            UploadPartRequest uploadPartRequest = new UploadPartRequest(bucketName, objectKey, uploadId, currentIndex + 1);
            uploadPartRequest.setPartContent(partContent);
            // Returns at once; onSuccess or onFailure runs later on an SDK thread.
            oss.asyncUploadPart(uploadPartRequest, new OSSCompletedCallback<UploadPartRequest, UploadPartResult>() {
                @Override
                public void onSuccess(UploadPartRequest request, UploadPartResult result) {

                    synchronized (lock) { // 防止和主线程的读写冲突

                        Log.d(asyncLog, "PartNumber ： " + request.getPartNumber() + " Success! \n ETag ："
                                + result.getETag());
                        // Inserts before the first entry with a larger part number so the list
                        // stays sorted whatever order parts finish in. For example, with [1, 3]
                        // present, part 2 gets index 1 and the list becomes [1, 2, 3], while part
                        // 4 finds nothing larger and is appended.
                        int index = -1;
                        // Shadows the outer counter; here it is the 1-based part number of the
                        // finished request.
                        int currentIndex = request.getPartNumber();
                        for (int i = 0; i < partETags.size(); i++) {
                            if (currentIndex < partETags.get(i).getPartNumber()) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0)
                            partETags.add(index, new
                                    PartETag(currentIndex, result.getETag()));
                        else
                            partETags.add(new PartETag(currentIndex, result.getETag()));
                        asyncTaskCount--;

                    }

                }

                // A failed part adds no ETag. It records the error so the wait below stops.
                @Override
                public void onFailure(UploadPartRequest request, ClientException clientException, ServiceException serviceException) {
                    synchronized (lock) {
                        // Prefers the service error, then the client error, and otherwise builds a
                        // ClientException, so the slot is always set and the final wait always
                        // ends.
                        partFailure[0] = serviceException != null ? serviceException
                                : (clientException != null ? clientException
                                : new ClientException("part " + request.getPartNumber() + " upload failed"));
                        asyncTaskCount--;
                    }
                    // 请求异常。
                    if (clientException != null) {
                        // 客户端异常，如网络异常等。
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务端异常。
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
            // Offset and counter advance only after the part has been handed to the SDK.
            length += curPartSize;
            currentIndex++;
            // Counts parts submitted but not yet acknowledged by onSuccess or onFailure.
            asyncTaskCount++;
            Log.d(asyncLog, "currentIndex : " + (currentIndex + 1));

            // 控制并发数不超过指定数值
            try {
                // Throttles while more than ten parts are pending. No callback calls notify, so
                // the one-second timeout is what wakes the caller to re-check.
                while (asyncTaskCount > 10) {
                    Log.d(asyncLog, "asyncTaskCount : " + asyncTaskCount);
                    synchronized (lock) {
                        lock.wait(1 * 1000);
                    }

                }
            } catch (Exception e) {
            }

        }
        // 防止提前进入下一步
        try {
            // Polls every 500 ms until all expected ETags are in or a failure is recorded.
            while (partETags.size() < finalChucklength && partFailure[0] == null) {
                Log.d(asyncLog, "partETags.size() : " + partETags.size());
                synchronized (lock) {
                    lock.wait(500);
                }

            }
        } catch (Exception e) {
        }

        synchronized (lock) {
            // partFailure only ever holds a ServiceException or a ClientException, so the two
            // casts cover every non-null case.
            if (partFailure[0] instanceof ServiceException) {
                throw (ServiceException) partFailure[0];
            }
            if (partFailure[0] != null) {
                throw (ClientException) partFailure[0];
            }
        }
        Log.d(asyncLog, "all task Success!");
        // partETags is already sorted by the insertion in onSuccess.
        CompleteMultipartUploadRequest completeMultipartUploadRequest =
                new CompleteMultipartUploadRequest(bucketName, objectKey, uploadId, partETags);
        // 完成分片上传
        CompleteMultipartUploadResult completeMultipartUploadResult = oss.completeMultipartUpload(completeMultipartUploadRequest);

        String log = "multipart upload success! Location: " + completeMultipartUploadResult.getLocation();
        Log.d(asyncLog, log);
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Log.d(asyncLog, "asyncUploadPart end spend time " + time);
    }


}
