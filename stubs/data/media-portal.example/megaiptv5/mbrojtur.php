<?xml version="1.0" encoding="UTF-8"?>
<kategorit>
  <kategoria><emri>Te mbrojtura</emri><linku>http://iptv-lists.example/lista/mbrojtura.php?k=1</linku><radhitja>a-b-1234</radhitja><mtreu>xml</mtreu></kategoria>
  <kategoria><emri>Lista</emri><linku>http://iptv-lists.example/lista/shqip.m3u</linku><radhitja>2</radhitja><mtreu>m3u-arhiva-MegaPlayer/2</mtreu></kategoria>
  <kategoria><emri>Mungon</emri><linku>http://iptv-lists.example/lista/mungon.m3u</linku><radhitja>3</radhitja><mtreu>m3u-arhiva-jo</mtreu></kategoria>
</kategorit>
