// Stand-in for Firebase Crashlytics' report model: only the report parts that the report JSON parsers build.
package com.google.firebase.crashlytics.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carries no report fields of its own in this stub, unlike the library's report, which holds the
 * SDK version, session and more.
 */
public final class CrashlyticsReport {
    private CrashlyticsReport() {}

    public static final class CustomAttribute {
        private final String key;
        private final String value;

        /**
         * Public constructor here; the library makes attributes through a builder that rejects a
         * missing key or value.
         */
        public CustomAttribute(@NonNull String key, @NonNull String value) {
            this.key = key;
            this.value = value;
        }

        @NonNull
        public String getKey() {
            return key;
        }

        @NonNull
        public String getValue() {
            return value;
        }
    }

    public static final class FilesPayload {
        private FilesPayload() {}

        public static final class File {
            private final String filename;
            private final byte[] contents;

            private File(String filename, byte[] contents) {
                this.filename = filename;
                this.contents = contents;
            }

            @NonNull
            public String getFilename() {
                return filename;
            }

            @NonNull
            public byte[] getContents() {
                return contents;
            }

            @NonNull
            public static Builder builder() {
                return new Builder();
            }

            public static final class Builder {
                private String filename;
                private byte[] contents;

                public Builder setFilename(String filename) {
                    this.filename = filename;
                    return this;
                }

                public Builder setContents(byte[] contents) {
                    this.contents = contents;
                    return this;
                }

                public File build() {
                    if (filename == null || contents == null) {
                        throw new IllegalStateException("Missing required properties: filename, contents");
                    }
                    return new File(filename, contents);
                }
            }
        }
    }

    public static final class Session {
        private Session() {}

        public static final class Event {
            private Event() {}

            public static final class Application {
                private Application() {}

                public static final class Execution {
                    private Execution() {}

                    public static final class BinaryImage {
                        private final long baseAddress;
                        private final long size;
                        private final String name;
                        private final String uuid;

                        /**
                         * Only the name can be read back here; the library's binary image also
                         * returns base address, size and uuid.
                         */
                        public BinaryImage(long baseAddress, long size, @NonNull String name, @Nullable String uuid) {
                            this.baseAddress = baseAddress;
                            this.size = size;
                            this.name = name;
                            this.uuid = uuid;
                        }

                        @NonNull
                        public String getName() {
                            return name;
                        }
                    }

                    public static final class Thread {
                        private final String name;
                        private final int importance;
                        private final ImmutableList<Frame> frames;

                        private Thread(String name, int importance, ImmutableList<Frame> frames) {
                            this.name = name;
                            this.importance = importance;
                            this.frames = frames;
                        }

                        @NonNull
                        public String getName() {
                            return name;
                        }

                        public int getImportance() {
                            return importance;
                        }

                        @NonNull
                        public ImmutableList<Frame> getFrames() {
                            return frames;
                        }

                        @NonNull
                        public static Builder builder() {
                            return new Builder();
                        }

                        public static final class Builder {
                            private String name;
                            private Integer importance;
                            private ImmutableList<Frame> frames;

                            public Builder setName(String name) {
                                this.name = name;
                                return this;
                            }

                            public Builder setImportance(int importance) {
                                this.importance = importance;
                                return this;
                            }

                            public Builder setFrames(ImmutableList<Frame> frames) {
                                this.frames = frames;
                                return this;
                            }

                            public Thread build() {
                                if (name == null || importance == null || frames == null) {
                                    throw new IllegalStateException("Missing required properties: name, importance, frames");
                                }
                                return new Thread(name, importance, frames);
                            }
                        }

                        public static final class Frame {
                            private final long pc;
                            private final String symbol;
                            private final String file;
                            private final long offset;
                            private final int importance;

                            /**
                             * Built directly here with no checks, where the library's frame
                             * builder requires pc, symbol, offset and importance; file and offset
                             * also have no getters in this stub.
                             */
                            public Frame(long pc, @NonNull String symbol, @Nullable String file, long offset, int importance) {
                                this.pc = pc;
                                this.symbol = symbol;
                                this.file = file;
                                this.offset = offset;
                                this.importance = importance;
                            }

                            public long getPc() {
                                return pc;
                            }

                            @NonNull
                            public String getSymbol() {
                                return symbol;
                            }

                            public int getImportance() {
                                return importance;
                            }
                        }
                    }
                }
            }
        }
    }
}
