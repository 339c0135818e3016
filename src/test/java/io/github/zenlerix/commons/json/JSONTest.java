/*
 * Round-trips a bean with Date, LocalDate, LocalDateTime and String fields through JSON, alone and
 * in a list. The bean helper builds each Date by parsing in the default time zone, so the expected
 * strings match only if the serializer prints dates with the same pattern and zone.
 */
package io.github.zenlerix.commons.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class JSONTest {

    public static class Bean {
        private Date date;
        private LocalDate day;
        private LocalDateTime seen;
        private String note;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public LocalDate getDay() {
            return day;
        }

        public void setDay(LocalDate day) {
            this.day = day;
        }

        public LocalDateTime getSeen() {
            return seen;
        }

        public void setSeen(LocalDateTime seen) {
            this.seen = seen;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }

    private static Bean bean(String date, String day) throws Exception {
        Bean bean = new Bean();
        // Parsing uses the default time zone, giving the instant the serializer must print back as
        // the same text.
        bean.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        bean.setDay(LocalDate.parse(day));
        return bean;
    }

    /** 日期按格式输出、null属性略去；读回时多出的键被跳过 */
    @Test
    public void beanToJSONAndBack() throws Exception {
        Bean bean = bean("2024-01-02 03:04:05", "2024-02-03");
        bean.setSeen(LocalDateTime.of(2024, 2, 29, 6, 7, 8));
        String json = JSON.toJSONString(bean);
        // Keys come out in field order, Date and LocalDateTime as yyyy-MM-dd HH:mm:ss and
        // LocalDate as yyyy-MM-dd; note is null and left out.
        assertEquals("{\"date\":\"2024-01-02 03:04:05\",\"day\":\"2024-02-03\",\"seen\":\"2024-02-29 06:07:08\"}", json);

        // json has a single closing brace, so the replace adds one extra key holding a nested
        // object and array just before it; toBean must skip that key.
        Bean back = JSON.toBean(json.replace("}", ",\"extra\":{\"a\":[1]}}"), Bean.class);
        assertEquals(bean.getDate(), back.getDate());
        assertEquals(bean.getDay(), back.getDay());
        assertEquals(bean.getSeen(), back.getSeen());
        // A key absent from the input leaves the property null.
        assertNull(back.getNote());
    }

    @Test
    public void listToJSONArrayAndBack() throws Exception {
        List<Bean> list = Arrays.asList(bean("2024-01-02 03:04:05", "2024-02-03"), bean("2025-05-06 07:08:09", "2025-06-07"));
        String json = JSON.toJSONString(list);
        // seen and note are null in both beans, so each object holds only date and day.
        assertEquals("[{\"date\":\"2024-01-02 03:04:05\",\"day\":\"2024-02-03\"},{\"date\":\"2025-05-06 07:08:09\",\"day\":\"2025-06-07\"}]", json);

        List<Bean> back = JSON.toList(json, Bean.class);
        assertEquals(2, back.size());
        assertEquals(list.get(1).getDate(), back.get(1).getDate());
        assertEquals(list.get(1).getDay(), back.get(1).getDay());
    }

}
